/*
 * Pairs one channel description with whether its row is selected in the input list.
 */
package pl.peltalio.ui.dialogs;

import pl.peltalio.channels.ChannelDescription;

public class InputItemModel {
	public ChannelDescription description;
	public boolean isSelected;
	InputItemModel(ChannelDescription description, boolean isSelected){
		this.description = description;
		this.isSelected = isSelected;
	}
}
