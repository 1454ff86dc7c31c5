/*
 * Exposes a server call's success flag and its error message.
 */
package com.obdebex.reader.base;

public interface Reader {


    public Boolean getErrorCode();


    public String getErrorMsg();
}
