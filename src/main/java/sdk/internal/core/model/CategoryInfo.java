/*
 * The category code and name sent as a category event's categoryInfo.
 */
package sdk.internal.core.model;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class CategoryInfo {
    public String categoryCd;
    public String categoryNm;
}
