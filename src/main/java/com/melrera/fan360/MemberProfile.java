/*
 * Field-only personal details of a member: names, birth date, gender, email and company.
 */
package com.melrera.fan360;

import java.util.Date;

public class MemberProfile {
    public String firstName;
    public String middleName;
    public String lastName;
    public Date dateOfBirth;
    public String gender;
    public String email;
    public String company;
}
