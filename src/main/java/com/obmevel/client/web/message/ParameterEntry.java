/*
 * Profile type that only names its NAME, DESC and VALUE keys and has no accessors of its own.
 */
package com.obmevel.client.web.message;

import com.ixroren.transport.data.AccountProfile;

public class ParameterEntry extends AccountProfile
{
    public static final String NAME_KEY = "NAME";
    public static final String DESCRIPTION_KEY = "DESC";
    public static final String VALUE_KEY = "VALUE";
}
