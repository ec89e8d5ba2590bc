package sdk.internal.core.model;

/**
 * A recorded fling, kept apart from the other gestures by its type.
 */
public class FlingData extends ScreenTouchData {
    public FlingData(String touchType, String touchTime) {
        super(touchType, touchTime);
    }
}
