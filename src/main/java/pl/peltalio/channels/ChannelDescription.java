/*
 * Describes one channel by ID, name, unit and a set of gauge and alarm settings. The nested
 * Builder takes every field as a string, parses the numeric ones, and uses a default when the
 * value is null; build then copies its fields into a description that has no setters. Descriptions
 * order by channel ID.
 */
package pl.peltalio.channels;

public class ChannelDescription implements Comparable<ChannelDescription>{
	private int channelID;
	private String channelName;
	private int divider;
	private float gaugeMin;
	private float gaugeMax;
	private String unit;
	private int precision;
	private float tick;
	private int gaugeDiv;
	private float redStart;
	private float alarm;
	private String alarmCond;
	
	/**
	 * Copies the builder's values, so later changes to the builder do not affect this description.
	 */
	public ChannelDescription(Builder builder) {
		channelID = builder.channelID;
		channelName = builder.channelName;
		divider = builder.divider;
		gaugeMin = builder.gaugeMin;
		gaugeMax = builder.gaugeMax;
		unit = builder.unit;
		precision = builder.precision;
		tick = builder.tick;
		gaugeDiv = builder.gaugeDiv;
		redStart = builder.redStart;
		alarm = builder.alarm;
		alarmCond = builder.alarmCond;
	}

	public int getChannelID() {
		return channelID;
	}

	public int getDivider() {
		return divider;
	}
	
	public int getPrecision() {
		return precision;
	}
	
	public int getGaugeDiv() {
		return gaugeDiv;
	}
	
	public float getGaugeMin() {
		return gaugeMin;
	}
	
	public float getGaugeMax() {
		return gaugeMax;
	}
	
	public float getTick() {
		return tick;
	}
	
	public float getRedStart() {
		return redStart;
	}
	
	public float getAlarm() {
		return alarm;
	}
	
	public String getAlarmCond() {
		return alarmCond;
	}
	
	public String getChannelName() {
		return channelName;
	}
	
	public String getUnit() {
		return unit;
	}
	
	@Override
	public int compareTo(ChannelDescription another) {
		// Orders by channel ID ascending; e.g. IDs 3 and 7 give -4, so a sort puts 3 first.
		return channelID - another.channelID;
	}
	
	@Override
	public String toString() {
		return channelName;
	}
	
	/**
	 * Fields never set keep Java defaults, null strings and zero numbers, so a divider that is
	 * never set is 0, not the 1 used for a null input.
	 */
	public static class Builder {
		private int channelID;
		private String channelName;
		private int divider;
		private float gaugeMin;
		private float gaugeMax;
		private String unit;
		private int precision;
		private float tick;
		private int gaugeDiv;
		private float redStart;
		private float alarm;
		private String alarmCond;
		
		public ChannelDescription build() {
			return new ChannelDescription(this);
		}
		
		/**
		 * Each setter takes raw text; e.g. "12" becomes channelID 12 and null becomes 0.
		 */
		public void setChannelID(String v) {
			channelID = strToIntWithDefault(v, 0);
		}
		
		public void setDivider(String v) {
			divider = strToIntWithDefault(v, 1);
		}
		
		public void setPrecision(String v) {
			precision = strToIntWithDefault(v,0);
		}
		
		public void setGaugeDiv(String v) {
			gaugeDiv = strToIntWithDefault(v,1);
		}
		
		public void setGaugeMin(String v) {
			gaugeMin = strToFloatWithDefault(v,0.0f);
		}
		
		public void setGaugeMax(String v) {
			gaugeMax = strToFloatWithDefault(v,0.0f);
		}
		
		public void setTick(String v) {
			tick = strToFloatWithDefault(v,1.0f);
		}
		
		public void setChannelName(String v) {
			channelName = v;
		}
		
		public void setUnit(String v) {
			unit = v;
		}

		public void setRedStart(String v) {
			redStart = strToFloatWithDefault(v,0.0f);
		}
		
		public void setAlarm(String v) {
			alarm = strToFloatWithDefault(v,0.0f);
		}
		
		public void setAlarmCond(String v) {
			alarmCond = v;
		}
		
		/**
		 * Null means absent and yields def; a non-numeric string throws NumberFormatException
		 * instead of falling back.
		 */
		private int strToIntWithDefault(String v, int def) {
			return (v!=null) ? Integer.parseInt(v) : def;
		}
		
		private float strToFloatWithDefault(String v, float def) {
			return (v!=null) ? Float.parseFloat(v) : def;
		}
	}
}
