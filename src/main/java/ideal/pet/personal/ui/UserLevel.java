/*
 * Maps a numeric level value to one of seven bands and keeps drawable tables for drawing levels.
 * getLevelIndex picks a band from levelRanges, and that band index selects an entry from the two
 * seven-entry icon arrays; levelIcons is a separate table of its own size.
 */
package ideal.pet.personal.ui;

import ideal.pet.R;

public class UserLevel {
    public static class LevelRange {
        public int min = 0;
        public int max = 0;

        public LevelRange(int min, int max) {
            this.min = min;
            this.max = max;
        }
    }

    /**
     * Tests the bands in order and returns the first one containing level; for example 2500 lies
     * in 2000 to 2999 and gives 2. The bands cover 0 to Integer.MAX_VALUE, so only a negative
     * level matches none and falls back to 0.
     */
    public static int getLevelIndex(int level) {
        int idx = 0;
        if (level >= levelRanges[0].min && level <= levelRanges[0].max) {
            idx = 0;
        } else if (level >= levelRanges[1].min && level <= levelRanges[1].max) {
            idx = 1;
        } else if (level >= levelRanges[2].min && level <= levelRanges[2].max) {
            idx = 2;
        } else if (level >= levelRanges[3].min && level <= levelRanges[3].max) {
            idx = 3;
        } else if (level >= levelRanges[4].min && level <= levelRanges[4].max) {
            idx = 4;
        } else if (level >= levelRanges[5].min && level <= levelRanges[5].max) {
            idx = 5;
        } else if (level >= levelRanges[6].min && level <= levelRanges[6].max) {
            idx = 6;
        }
        return idx;
    }

    /**
     * Bands are ascending and touch without gaps; getLevelIndex reads indices 0 to 6, and each
     * band index also picks an entry from bigIcons and smallIcons.
     */
    public static LevelRange[] levelRanges = {
            new LevelRange(0, 1299),
            new LevelRange(1300, 1999),
            new LevelRange(2000, 2999),
            new LevelRange(3000, 7999),
            new LevelRange(8000, 19999),
            new LevelRange(20000, 49999),
            new LevelRange(50000, Integer.MAX_VALUE)

    };

    /**
     * Seven entries, one per band, indexed by the result of getLevelIndex; smallIcons below
     * follows the same order.
     */
    public static final int[] bigIcons = {
            R.drawable.level1_m, R.drawable.level2_m, R.drawable.level3_m, R.drawable.level4_m,
            R.drawable.level5_m, R.drawable.level6_m, R.drawable.level7_m
    };
    public static final int[] smallIcons = {
            R.drawable.level1_s, R.drawable.level2_s, R.drawable.level3_s, R.drawable.level4_s,
            R.drawable.level5_s, R.drawable.level6_s, R.drawable.level7_s
    };

    /**
     * Twenty-two entries, indices 0 to 21, a table separate from the seven bands.
     */
    public static final int[] levelIcons = {
            R.drawable.level_0, R.drawable.level_1, R.drawable.level_2, R.drawable.level_3, R.drawable.level_4, R.drawable.level_5,
            R.drawable.level_6, R.drawable.level_7, R.drawable.level_8, R.drawable.level_9, R.drawable.level_10, R.drawable.level_11,
            R.drawable.level_12, R.drawable.level_13, R.drawable.level_14, R.drawable.level_15, R.drawable.level_16, R.drawable.level_17,
            R.drawable.level_18, R.drawable.level_19, R.drawable.level_20, R.drawable.level_21
    };
}
