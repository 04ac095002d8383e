package de.ixdelor.fabric.util;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

/**
 * Helper for reading profile ids without null checks at each caller.
 */
public class ProfileUtil {
    /**
     * Returns the profile's id, or null when there is no profile or it has no id.
     */
    public static UUID extractUniqueId(GameProfile profile) {
        return profile == null ? null : profile.id();
    }
}
