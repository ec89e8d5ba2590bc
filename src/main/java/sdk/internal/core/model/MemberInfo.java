/*
 * Profile fields sent as memberInfo; age is a plain int.
 */
package sdk.internal.core.model;

import lombok.AllArgsConstructor;

@AllArgsConstructor
public class MemberInfo {
    public String name;
    public String email;
    public String gender;
    public int age;
}
