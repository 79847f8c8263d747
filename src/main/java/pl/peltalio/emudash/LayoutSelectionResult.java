package pl.peltalio.emudash;

/**
 * Callback that receives the chosen layout number for a desktop frame number.
 */
public interface LayoutSelectionResult
{
    void onLayoutSelectionResult(int num, int layout);
}
