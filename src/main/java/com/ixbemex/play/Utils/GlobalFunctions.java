/*
 * Static readers for the sign-in values kept in Hawk. HomeActivity uses the token as the Hawk key
 * of the user's download list, so a guest's list is kept under the fallback token.
 */
package com.ixbemex.play.Utils;

import com.orhanobut.hawk.Hawk;

public class GlobalFunctions {

    /**
     * The signed-in user's id, as the sign-in keeps it in Hawk; 0 when nobody is signed in.
     */
    public static Integer getUserId() {
        return Hawk.get("ID_USER", 0);
    }

    /**
     * The signed-in user's token, as the sign-in keeps it in Hawk; "guest" when nobody is signed in.
     */
    public static String getToken() {
        return Hawk.get("TOKEN_USER", "guest");
    }
}
