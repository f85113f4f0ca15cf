/*
 * One login name with a primary flag, a type and a status. User.getPrimaryUsername selects by
 * primary, while Account.getUsernameByType selects by type.key, so type must be set for that
 * lookup. userName starts as "".
 */
package com.melrera.elreno.fan360.account;

import com.melrera.elreno.fan360.annotation.ReferenceTypeCode;
import com.melrera.elreno.fan360.common.ReferenceTerm;
import com.melrera.elreno.fan360.domain.CloneableObject;
import com.melrera.elreno.fan360.enums.UsernameStatusTypeCode;
import com.melrera.elreno.fan360.enums.UsernameTypeCode;

public class Username extends CloneableObject<Username> {
    public String userName;
    public boolean primary;

    @ReferenceTypeCode
    public ReferenceTerm<UsernameTypeCode> type;

    @ReferenceTypeCode
    public ReferenceTerm<UsernameStatusTypeCode> status;

    public Username() {
        userName = "";
    }

}
