// Stand-in for the game's login library (authlib): a failed session join.
package com.mojang.authlib.exceptions;

public class AuthenticationException extends Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
