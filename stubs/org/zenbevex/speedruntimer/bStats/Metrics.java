// Stand-in for bStats' Metrics class (1.x, copied into the plug-in), since bStats' server can't be reached:
// on the server's scheduler, first after 5 minutes and then every 30, it logs the chart data it would submit.
package org.zenbevex.speedruntimer.bStats;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Metrics {

    private final List<SingleLineChart> charts = new ArrayList<>();

    public Metrics(JavaPlugin plugin) {
        new BukkitRunnable() {
            @Override
            public void run() {
                submitData();
            }
        }.runTaskTimer(plugin, 20L * 60 * 5, 20L * 60 * 30);
    }

    public void addCustomChart(SingleLineChart chart) {
        charts.add(chart);
    }

    private void submitData() {
        for (SingleLineChart chart : charts) {
            try {
                // Logs zero values too, whereas bStats skips a chart whose value is 0.
                Bukkit.getLogger().info("[bStats] " + chart.chartId + ": " + chart.callable.call());
            } catch (Exception e) {
                Bukkit.getLogger().warning("[bStats] Failed to get data for chart " + chart.chartId + ": " + e);
            }
        }
    }

    public static class SingleLineChart {

        private final String chartId;
        private final Callable<Integer> callable;

        public SingleLineChart(String chartId, Callable<Integer> callable) {
            this.chartId = chartId;
            this.callable = callable;
        }
    }
}
