/**
 * The level maps for screens other than 128x160, read once from the same resources MapLoader
 * serves there: primaryTable holds each level's map, secondaryTable the tile drawing of levels
 * 0 to 4.
 */
final class StringTables {
    static final String[] primaryTable = new String[15];
    static final String[] secondaryTable = new String[5];

    static {
        final MapLoader loader = new MapLoader();
        for (int i = 0; i < primaryTable.length; ++i) {
            primaryTable[i] = loader.readMap(i);
        }
        for (int i = 0; i < secondaryTable.length; ++i) {
            secondaryTable[i] = loader.readSecondMap(i);
        }
    }
}
