/*
 * Handles achievement display requests only by logging their title and description.
 */
package de.ixdelor.fabric.util;

import de.ixdelor.fabric.IxdeLor;

public class AchievementUtil {
    public static void displayAchievement(String title, String description) {
        IxdeLor.LOGGER.info("Got method call to display achievement: ({} -> {})", title, description);
    }
}
