package sdk.internal.core.model;

import lombok.AllArgsConstructor;

/**
 * One recorded gesture: its name and when it happened.
 */
@AllArgsConstructor
public class ScreenTouchData {
    public String touchType;
    public String touchTime;
}
