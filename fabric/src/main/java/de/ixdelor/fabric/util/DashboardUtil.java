/*
 * Opens the backend dashboard in the system's default handler. openDashboard first checks that the
 * client is connected to the backend. It then sends a query for the dashboard URL, and a future
 * listener opens the returned URL or reports a null or cancelled result through AchievementUtil.
 */
package de.ixdelor.fabric.util;

import de.ixdelor.fabric.IxdeLor;
import de.ixdelor.protocol.PacketBase;
import de.ixdelor.protocol.concurrent.FutureListener;
import de.ixdelor.protocol.packets.core.dashboard.PacketClientRequestDashboardUrl;
import de.ixdelor.protocol.packets.core.dashboard.PacketServerResponseDashboardUrl;

import net.minecraft.util.Util;

import org.jetbrains.annotations.NotNull;

public class DashboardUtil {
    public static void openDashboard() {
        // Without a connection the query is never sent, and the user gets a message saying why.
        if(!IxdeLor.getInstance().getClient().isConnected()) {
            AchievementUtil.displayAchievement("Dashboard", "You can only open the dashboard if you are connected to the IxdeLor backend server.");
            return;
        }

        IxdeLor.getInstance().getClient().sendQuery(new PacketClientRequestDashboardUrl()).addListener(new FutureListener<PacketBase>() {
            public void nullResult() {
                AchievementUtil.displayAchievement("Dashboard", "Got a null result from backend while opening dashboard.");
            }

            @Override
            public void nonNullResult(@NotNull PacketBase packetBase) {
                // The cast expects the reply to this query to be a dashboard URL response; any
                // other packet type throws ClassCastException here.
                PacketServerResponseDashboardUrl packet = (PacketServerResponseDashboardUrl) packetBase;
                Util.getPlatform().openUri(packet.getUrl());
            }

            public void cancelled() {
                AchievementUtil.displayAchievement("Dashboard", "Got a cancelled result from backend while opening dashboard.");
            }
        });
    }
}
