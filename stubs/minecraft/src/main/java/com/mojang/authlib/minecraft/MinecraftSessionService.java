// Stand-in for the game's login library (authlib): joins the session service with a server id hash.
package com.mojang.authlib.minecraft;

import com.mojang.authlib.exceptions.AuthenticationException;

import java.util.UUID;

public interface MinecraftSessionService {

    void joinServer(UUID profileId, String authenticationToken, String serverId) throws AuthenticationException;
}
