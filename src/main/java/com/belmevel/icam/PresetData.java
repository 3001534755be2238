/*
 * Static tables filled once when the class loads: ten effect items, thirty-six AspectRatio layouts
 * and ninety CityEntry records. The lists are mutable ArrayLists shared across the process, so a
 * change made through them is seen by every reader. Each initial capacity equals the number of
 * entries added, so no list has to grow while loading.
 */
package com.belmevel.icam;

import java.util.ArrayList;
import java.util.List;

/**
 * Initial preset data for effects, aspect ratio layouts and named entries.
 */
public class PresetData {
    static List<EffectItem> effects = new ArrayList<EffectItem>(10);
    static List<AspectRatio> aspectRatios;
    static List<CityEntry> cities;

    static {
        // All ten effects share the label zzz, so only the drawable and the number tell them
        // apart; the number matches the list position, 0 to 9.
        effects.add(new EffectItem("zzz", R.drawable.fxp0, 0));
        effects.add(new EffectItem("zzz", R.drawable.fxp1, 1));
        effects.add(new EffectItem("zzz", R.drawable.fxp2, 2));
        effects.add(new EffectItem("zzz", R.drawable.fxp3, 3));
        effects.add(new EffectItem("zzz", R.drawable.fxp4, 4));
        effects.add(new EffectItem("zzz", R.drawable.fxp5, 5));
        effects.add(new EffectItem("zzz", R.drawable.fxp6, 6));
        effects.add(new EffectItem("zzz", R.drawable.fxp7, 7));
        effects.add(new EffectItem("zzz", R.drawable.fxp8, 8));
        effects.add(new EffectItem("zzz", R.drawable.fxp9, 9));

        // Three groups follow: 21 entries with a 0.75f or 1.33f float, 11 with 1, and 4 closing
        // pairs. Appending keeps existing list positions, while inserting shifts every later one.
        aspectRatios = new ArrayList<AspectRatio>(36);

        // 0.75f appears with all eleven integer pairs from 1,1 to 3,3, and 1.33f with ten of them,
        // lacking 1,1. They are interleaved in order of growing product: 1, 2, 3, 4, 6 and then 9.
        aspectRatios.add(new AspectRatio(0.75f, 1, 1));
        aspectRatios.add(new AspectRatio(0.75f, 2, 1));
        aspectRatios.add(new AspectRatio(0.75f, 1, 2));
        aspectRatios.add(new AspectRatio(1.33f, 2, 1));
        aspectRatios.add(new AspectRatio(1.33f, 1, 2));
        aspectRatios.add(new AspectRatio(0.75f, 3, 1));
        aspectRatios.add(new AspectRatio(0.75f, 1, 3));
        aspectRatios.add(new AspectRatio(1.33f, 3, 1));
        aspectRatios.add(new AspectRatio(1.33f, 1, 3));
        aspectRatios.add(new AspectRatio(0.75f, 2, 2));
        aspectRatios.add(new AspectRatio(0.75f, 4, 1));
        aspectRatios.add(new AspectRatio(0.75f, 1, 4));
        aspectRatios.add(new AspectRatio(1.33f, 2, 2));
        aspectRatios.add(new AspectRatio(1.33f, 4, 1));
        aspectRatios.add(new AspectRatio(1.33f, 1, 4));
        aspectRatios.add(new AspectRatio(0.75f, 3, 2));
        aspectRatios.add(new AspectRatio(0.75f, 2, 3));
        aspectRatios.add(new AspectRatio(1.33f, 3, 2));
        aspectRatios.add(new AspectRatio(1.33f, 2, 3));
        aspectRatios.add(new AspectRatio(0.75f, 3, 3));
        aspectRatios.add(new AspectRatio(1.33f, 3, 3));
        // ------------------------------- 1:1
        aspectRatios.add(new AspectRatio(1, 1, 1));
        aspectRatios.add(new AspectRatio(1, 2, 1));
        aspectRatios.add(new AspectRatio(1, 1, 2));
        aspectRatios.add(new AspectRatio(1, 3, 1));
        aspectRatios.add(new AspectRatio(1, 1, 3));
        aspectRatios.add(new AspectRatio(1, 2, 2));
        aspectRatios.add(new AspectRatio(1, 4, 1));
        aspectRatios.add(new AspectRatio(1, 1, 4));
        aspectRatios.add(new AspectRatio(1, 3, 2));
        aspectRatios.add(new AspectRatio(1, 2, 3));
        aspectRatios.add(new AspectRatio(1, 3, 3));
        // -------------------------------
        aspectRatios.add(new AspectRatio(0.333f, 3, 1));
        aspectRatios.add(new AspectRatio(3f, 1, 3));

        aspectRatios.add(new AspectRatio(0.25f, 4, 1));
        aspectRatios.add(new AspectRatio(4f, 1, 4));

        // The first int of each entry does not follow list order, and the last int takes values
        // from 0 to 3.
        cities = new ArrayList<CityEntry>(90);
        // Normal, with index 0, heads the list.
        cities.add(new CityEntry(0, "Normal", 0));
        cities.add(new CityEntry(174, "Bailey", 1));
        cities.add(new CityEntry(198, "Plano", 1));
        cities.add(new CityEntry(225, "Osaka", 2));
        cities.add(new CityEntry(592, "Chevy", 0));
        cities.add(new CityEntry(477, "Aiken", 3));
        cities.add(new CityEntry(524, "Avon", 0));
        cities.add(new CityEntry(518, "Brook", 0));
        cities.add(new CityEntry(994, "Brent", 0));
        cities.add(new CityEntry(984, "Buckley", 2));
        cities.add(new CityEntry(778, "Brandon", 2));
        cities.add(new CityEntry(273, "Harmony", 0));
        cities.add(new CityEntry(175, "Bologna", 0));
        cities.add(new CityEntry(733, "Misty", 0));
        cities.add(new CityEntry(372, "Alcott", 0));
        cities.add(new CityEntry(955, "Rome", 0));
        cities.add(new CityEntry(614, "Houston", 3));
        cities.add(new CityEntry(789, "Seattle", 1));
        cities.add(new CityEntry(932, "Alvina", 1));
        cities.add(new CityEntry(982, "Munich", 0));
        cities.add(new CityEntry(899, "Dallas", 0));
        cities.add(new CityEntry(615, "Seoul", 3));
        cities.add(new CityEntry(3, "Jakarta", 0));
        cities.add(new CityEntry(764, "Blake", 0));
        cities.add(new CityEntry(177, "Nice", 2));
        cities.add(new CityEntry(714, "Prague", 0));
        cities.add(new CityEntry(192, "Dubai", 3));
        cities.add(new CityEntry(388, "Holly", 0));
        cities.add(new CityEntry(889, "Godiva", 2));
        cities.add(new CityEntry(166, "Wichita", 1));
        cities.add(new CityEntry(997, "Venice", 0));
        cities.add(new CityEntry(935, "Atlanta", 0));
        cities.add(new CityEntry(660, "Fresno", 0));
        cities.add(new CityEntry(170, "Fiona", 3));
        cities.add(new CityEntry(390, "Buster", 0));
        cities.add(new CityEntry(295, "Burt", 1));
        cities.add(new CityEntry(779, "Mirth", 0));
        cities.add(new CityEntry(971, "Berlin", 0));
        cities.add(new CityEntry(443, "Cordoba", 3));
        cities.add(new CityEntry(279, "Love", 0));
        cities.add(new CityEntry(14, "Barclay", 2));
        cities.add(new CityEntry(303, "Seville", 0));
        cities.add(new CityEntry(370, "Naples", 1));
        cities.add(new CityEntry(78, "Arlo", 1));
        cities.add(new CityEntry(839, "Cairo", 2));
        cities.add(new CityEntry(317, "Booker", 0));
        cities.add(new CityEntry(708, "Manila", 3));
        cities.add(new CityEntry(983, "Radella", 2));
        cities.add(new CityEntry(661, "Toronto", 1));
        cities.add(new CityEntry(400, "Blaine", 1));
        cities.add(new CityEntry(998, "Hedwig", 0));
        cities.add(new CityEntry(830, "Palermo", 0));
        cities.add(new CityEntry(865, "Madrid", 0));
        cities.add(new CityEntry(95, "Tijuana", 3));
        cities.add(new CityEntry(282, "Chicago", 2));
        cities.add(new CityEntry(302, "Bangkok", 0));
        cities.add(new CityEntry(985, "Zurich", 1));
        cities.add(new CityEntry(471, "Alvin", 3));
        cities.add(new CityEntry(34, "Hamburg", 0));
        cities.add(new CityEntry(75, "Yerevan", 0));
        cities.add(new CityEntry(862, "Ankara", 2));
        cities.add(new CityEntry(89, "Hialeah", 0));
        cities.add(new CityEntry(455, "Newton", 0));
        cities.add(new CityEntry(122, "Turin", 2));
        cities.add(new CityEntry(478, "Athens", 2));
        cities.add(new CityEntry(148, "Audrey", 0));
        cities.add(new CityEntry(311, "Lisbon", 0));
        cities.add(new CityEntry(713, "Sofia", 1));
        cities.add(new CityEntry(996, "Aida", 0));
        cities.add(new CityEntry(444, "Salerno", 3));
        cities.add(new CityEntry(340, "Cady", 0));
        cities.add(new CityEntry(30, "Denver", 0));
        cities.add(new CityEntry(7, "Perth", 3));
        cities.add(new CityEntry(432, "Mumbai", 0));
        cities.add(new CityEntry(959, "Fern", 0));
        cities.add(new CityEntry(404, "Blossom", 2));
        cities.add(new CityEntry(704, "London", 1));
        cities.add(new CityEntry(866, "Alden", 0));
        cities.add(new CityEntry(15, "Leslie", 0));
        cities.add(new CityEntry(765, "Dublin", 1));
        cities.add(new CityEntry(109, "Arantxa", 0));
        cities.add(new CityEntry(271, "Moscow", 0));
        cities.add(new CityEntry(543, "Cameron", 1));
        cities.add(new CityEntry(74, "Izmir", 1));
        cities.add(new CityEntry(709, "Omaha", 0));
        cities.add(new CityEntry(848, "Austin", 3));
        cities.add(new CityEntry(938, "Madison", 0));
        cities.add(new CityEntry(608, "La Paz", 2));
        cities.add(new CityEntry(433, "Ashley", 0));
        cities.add(new CityEntry(988, "Calhoun", 0));
    }
}
