// Stand-in for the game: the logged-in account.
package net.minecraft.client;

import java.util.UUID;

public class User {

    private final String name;
    private final UUID profileId;
    private final String accessToken;

    public User(String name, UUID profileId, String accessToken) {
        this.name = name;
        this.profileId = profileId;
        this.accessToken = accessToken;
    }

    public String getName() {
        return this.name;
    }

    public UUID getProfileId() {
        return this.profileId;
    }

    public String getAccessToken() {
        return this.accessToken;
    }
}
