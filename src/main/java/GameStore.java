/**
 * Every text of the menus and the game in each language, and the high-score table, which lives
 * while the MIDlet runs.
 */
final class GameStore {
    /**
     * Language 0 is Vietnamese, 1 is English.
     */
    private static int language = 0;

    /**
     * Strings 0 to 10 label menu actions 0 to 10. String 7 holds both forms of its row, split at
     * character 10. Strings 11 to 14 are the SMS screens' texts: the alert title, the order
     * message, the gold request message and the back caption.
     */
    private static final String[][] menuStrings = {
        { "Tiếp tục", "Chơi mới", "Mua vàng", "Trò chơi", "Hình nền", "Nhạc chuông", "Ngôn ngữ",
          "Nhạc: Bật|Nhạc: Tắt", "Điểm cao", "Hướng dẫn", "Thoát",
          "Tin nhắn", "Đã gửi tin nhắn đặt mua: ",
          "Đã gửi yêu cầu mua vàng. Vàng chỉ được cộng khi tổng đài trả lời.", "Quay lại" },
        { "Continue", "New game", "Buy gold", "Games", "Wallpapers", "Ringtones", "Language",
          "Music: on|Music: off", "High scores", "Instructions", "Exit",
          "Message", "Order sent: ",
          "Gold request sent. Gold is added only when the operator replies.", "Back" } };

    private static final String[] instructions = {
        "Trái/Phải hoặc 4/6: đi. Lên hoặc 2: nhảy; 1 và 3: nhảy sang trái, sang phải. "
            + "Giữa hoặc 5: chém, hoặc ném dưa khi cầm dưa. Xuống hoặc 8: buông dây. 7: đứng yên. "
            + "Phím mềm trái: đổi vũ khí. Phím mềm phải: tạm dừng. "
            + "Trong cửa hàng: Trái/Phải chọn, phím mềm trái mua, Giữa vào màn chơi.",
        "Left/Right or 4/6: walk. Up or 2: jump; 1 and 3: jump left or right. "
            + "Fire or 5: strike, or throw a melon when holding one. Down or 8: let go of the rope. "
            + "7: stand still. Left soft key: change weapon. Right soft key: pause. "
            + "In the shop: Left/Right choose, the left soft key buys, Fire starts the level." };

    /**
     * GameWorld's labels: kill score and score captions, the four shop items, the shop's hint,
     * the left soft key's caption, the start caption and the winning text.
     */
    private static final String[][] gameStrings = {
        { "Điểm diệt: ", "Điểm: ", "Dưa x1 - 50", "Tên lửa x6 - 150 (từ màn 3)",
          "Lựu đạn x10 - 250 (từ màn 8)", "Thêm mạng - 450", "Trái/Phải: chọn món", "Mua",
          "Giữa: chơi", "Bạn đã thắng!" },
        { "Kills: ", "Score: ", "Melon x1 - 50", "Rockets x6 - 150 (level 3 on)",
          "Grenades x10 - 250 (level 8 on)", "Extra life - 450", "Left/Right: choose", "Buy",
          "Fire: play", "You win!" } };

    private static final String[] languageNames = { "Tiếng Việt", "English" };

    /**
     * Five places, best first; -1 is an empty place.
     */
    static long[] hiScores = { -1L, -1L, -1L, -1L, -1L };
    static String[] hiScoreNames = { "#1", "#2", "#3", "#4", "#5" };

    static String[] getMenuStrings() {
        return menuStrings[language];
    }

    static String getInstructions() {
        return instructions[language];
    }

    static String[] getGameStrings() {
        return gameStrings[language];
    }

    static String[] getLanguageNames() {
        return languageNames;
    }

    static void setLanguage(int index) {
        language = index;
    }

    /**
     * Puts a finished game's score in its rank; the lower places move down and the last drops out.
     */
    static void recordScore(long score) {
        for (int i = 0; i < hiScores.length; ++i) {
            if (score > hiScores[i]) {
                for (int j = hiScores.length - 1; j > i; --j) {
                    hiScores[j] = hiScores[j - 1];
                }
                hiScores[i] = score;
                return;
            }
        }
    }
}
