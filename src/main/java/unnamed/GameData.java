/*
 * Builds the game's saved state, sets defaults, and then loads any saved settings record over
 * them. The constructor derives the store name from the data file name, removes a store kept under
 * that bare name, and writes fresh settings when the "2" store is missing. It then reads the "2"
 * store in a fixed order. The order is score table, option flags, three Bits strings, six level
 * grids, and ten score-board frames. The stream is read strictly in sequence, so inserting,
 * removing or reordering any read shifts every field that follows it. If the header check fails,
 * every field keeps the default set before the read.
 */
package unnamed;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameData
{
    public short timer;
    public byte state;
    public boolean flag;
    public boolean optionEnabled;
    public Bits payload;
    public byte[] records;
    public int score;
    public boolean hasSave;
    public Bits queue;
    public int pkgsize;
    public int lives;
    public Bits settingsData;
    public boolean showHints;
    public int stage;
    public boolean fullscreen;
    public ScoreBoard world;
    public byte slot;
    public boolean complete;
    public AdapterHost host;
    public boolean[][][] cellFlags;
    public Grid[][] levels = new Grid[3][2];
    public boolean defaultEnabled;
    public int counter;
    public boolean[] pairFlags;
    public boolean[][] levelEnabled;
    public int[][] scoreTable = new int[2][11];
    public byte level;
    public int index;
    public boolean pinned;
    public short ticks;
    public boolean active;
    public Bits snapshot;
    public byte challengeFlag;
    public boolean unlocked;
    public byte difficulty;

    public GameData() {
        pairFlags = new boolean[2];
        levelEnabled = new boolean[3][2];
        cellFlags = new boolean[3][2][2];
        records = new byte[12];
        state = 0;
        host = new AdapterHost();
        world = new ScoreBoard();
        active = true;
        slot = (byte) 0;
        fullscreen = true;
        showHints = true;
        hasSave = true;
        defaultEnabled = true;
        optionEnabled = true;
        level = (byte) 0;
        challengeFlag = (byte) 0;
        difficulty = (byte) 0;
        lives = 1;
        index = 0;
        counter = 0;
        stage = 0;
        score = 0;
        settingsData = new Bits();
        snapshot = new Bits();
        payload = new Bits();
        queue = new Bits();
        Bits fileName = new Bits();
        // The file name is turned into Bits first because the store name is assembled from its
        // words.
        GameCore.copyBits(GameCore.toBits("JB3D.dat"), fileName);
        Bits target = settingsData;
        // settingsData ends up holding the file name's words through appendTo on an empty Bits,
        // and it serves as the base for both store names below.
        GameCore.copyBits(GameCore.appendTo(fileName.words, new Bits()), target);

        for (int i = 0; i < levels.length; i++) {
            for (int j = 0; j < levels[i].length; j++) {
                levels[i][j] = null;
            }
        }
        for (int i = 0; i < levelEnabled.length; i++) {
            for (int j = 0; j < levelEnabled[i].length; j++) {
                levelEnabled[i][j] = false;
            }
        }
        for (int i = 0; i < records.length; i++) {
            records[i] = 0;
        }
        for (int i = 0; i < pairFlags.length; i++) {
            pairFlags[i] = false;
        }
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 2; j++) {
                for (int k = 0; k < 2; k++) {
                    cellFlags[i][j][k] = false;
                }
            }
        }
        // Runs after every array has been cleared, so defaults it sets are not overwritten by the
        // loops above.
        GameCore.initDefaults(this);

        // A store under the bare file name is removed; settings live in the "2" store.
        if (GameCore.storeExists(settingsData)) {
            Bits p = settingsData;
            try {
                RecordStore.deleteRecordStore(GameCore.storeName(p));
            } catch (RecordStoreNotFoundException e2) {
            } catch (RecordStoreException e3) {
            }
        }

        Bits p2 = settingsData;
        // The settings store is created here when it is absent, so the existence check on the next
        // lookup can succeed on a first run.
        if (!GameCore.storeExists(GameCore.appendTo(GameCore.toBits("2").words, p2))) {
            GameCore.saveSettings(this);
        }

        Bits p3 = settingsData;
        // The store name is wrapped in a new Bits so that the StreamReader gets its own object
        // rather than the appendTo result.
        Bits saveStore = new Bits(GameCore.appendTo(GameCore.toBits("2").words, p3));
        if (GameCore.storeExists(saveStore)) {
            StreamReader sr = new StreamReader(saveStore, (byte) 0, 0);
            // All three checks must pass before anything else is read. There must be more than
            // five bytes, and the first byte must equal saveVersion. The int read next must equal
            // the bytes still available after it. Java evaluates readInt before the right-hand
            // available call, so the count excludes the length field itself.
            if (GameCore.available(sr) > 5
                    && GameCore.readByte(sr) == GameCore.saveVersion
                    && GameCore.readInt(sr) == GameCore.available(sr)) {
                for (int i = 0; i < 2; i++) {
                    for (int j = 0; j < 11; j++) {
                        scoreTable[i][j] = GameCore.readInt(sr);
                        // Scores are stored XORed with scoreMask, and XORing again restores the
                        // plain value. With 2 rows of 11, this reads 22 ints.
                        scoreTable[i][j] ^= GameCore.scoreMask;
                    }
                }
                active = (GameCore.readByte(sr) != 0);
                Tile t = GameCore.currentTile();
                // The current tile is hidden exactly when the saved active flag is false.
                // updateTile is called only in that case.
                t.hidden = !active ? true : false;
                if (t.hidden) {
                    GameCore.updateTile(t);
                }
                fullscreen = (GameCore.readByte(sr) != 0);
                showHints = (GameCore.readByte(sr) != 0);
                difficulty = GameCore.readByte(sr);
                hasSave = (GameCore.readByte(sr) != 0);
                level = GameCore.readByte(sr);
                challengeFlag = GameCore.readByte(sr);
                lives = GameCore.readByte(sr);
                Bits p4 = snapshot;
                GameCore.copyBits(GameCore.readBits(sr), p4);
                Bits p5 = payload;
                GameCore.copyBits(GameCore.readBits(sr), p5);
                Bits p6 = queue;
                GameCore.copyBits(GameCore.readBits(sr), p6);

                for (int i = 0; i < 3; i++) {
                    for (int j = 0; j < 2; j++) {
                        levelEnabled[i][j] = (GameCore.readByte(sr) != 0);
                        levels[i][j] = null;
                        // Grids in column 0 are built with argument 1 and those in column 1 with
                        // 3. Six grids are read in row-major order: (0,0), (0,1), (1,0) and so on.
                        levels[i][j] = new Grid(j == 0 ? 1 : 3);
                        Grid g = levels[i][j];
                        g.columns = GameCore.readByte(sr);
                        g.offsetX = GameCore.readByte(sr);
                        g.rows = GameCore.readByte(sr);
                        g.offsetY = GameCore.readByte(sr);
                        // This equals rows times columns. For example, rows 4 and columns 5 give
                        // 3*5+5 = 20 cells. With rows 0 the result is 0 and no cells are added.
                        int k = (g.rows - 1) * g.columns + g.columns;
                        for (int vi = 0; vi < k; vi++) {
                            ObjectBuffer buf = g.cellRow;
                            Tile2 newItem = new Tile2();
                            buf.items.addElement(newItem);
                        }
                        // Cells are filled row-major at index row*columns+column, matching the
                        // order they were appended.
                        for (int k2 = 0; k2 < g.rows; k2++) {
                            for (int k1 = 0; k1 < g.columns; k1++) {
                                Tile2 t2 = (Tile2) g.cellRow.items.elementAt((k2 * g.columns) + k1);
                                // Each cell reads 10 by 5 = 50 shorts into its values table.
                                for (int y = 0; y < 10; y++) {
                                    for (int x2 = 0; x2 < 5; x2++) {
                                        t2.values[y][x2] = GameCore.readShort(sr);
                                    }
                                }
                            }
                        }
                        g.startX = GameCore.readByte(sr);
                        g.startY = GameCore.readByte(sr);
                        g.endX = GameCore.readByte(sr);
                        g.endY = GameCore.readByte(sr);
                        // The grid's trailing fields follow its cells. They are 4 cache bytes,
                        // then 10 taken flags, then speed, rate and the finished and locked flags.
                        for (int k3 = 0; k3 < 4; k3++) {
                            g.cache[k3] = GameCore.readByte(sr);
                        }
                        for (int k4 = 0; k4 < 10; k4++) {
                            g.taken[k4] = (GameCore.readByte(sr) != 0);
                        }
                        g.speed = GameCore.readByte(sr);
                        g.rate = GameCore.readByte(sr);
                        g.finished = (GameCore.readByte(sr) != 0);
                        g.locked = (GameCore.readByte(sr) != 0);
                    }
                }

                ScoreBoard status = world;
                // Exactly ten frames are read. Each has three Bits strings, four ints, a count
                // short, a kind and a custom-label flag.
                for (int i = 0; i < 10; i++) {
                    Bits p7 = status.frames[i].title;
                    GameCore.copyBits(GameCore.readBits(sr), p7);
                    Bits p8 = status.frames[i].subtitle;
                    GameCore.copyBits(GameCore.readBits(sr), p8);
                    Bits p9 = status.frames[i].caption;
                    GameCore.copyBits(GameCore.readBits(sr), p9);
                    status.frames[i].score = GameCore.readInt(sr);
                    status.frames[i].bonus = GameCore.readInt(sr);
                    status.frames[i].total = GameCore.readInt(sr);
                    status.frames[i].best = GameCore.readInt(sr);
                    status.frames[i].count = GameCore.readShort(sr);
                    // Kind is stored as a short but kept as a byte, so only its low 8 bits
                    // survive.
                    status.frames[i].kind = (byte) GameCore.readShort(sr);
                    status.frames[i].customLabel = (GameCore.readByte(sr) != 0);
                    // Entries without their own label take the board's default one for their kind.
                    if (!status.frames[i].customLabel) {
                        Bits dst = status.frames[i].label;
                        byte type = status.frames[i].kind;
                        Bits tmp = new Bits();
                        // Kind 2 takes spareLabel, 7 takes cheatLabel and 4 takes strikeLabel. Any
                        // other kind, 0 included, takes otherLabel.
                        switch (type) {
                            case 2:
                                GameCore.copyBits(status.spareLabel, tmp);
                                break;
                            case 7:
                                GameCore.copyBits(status.cheatLabel, tmp);
                                break;
                            case 4:
                                GameCore.copyBits(status.strikeLabel, tmp);
                                break;
                            default:
                                GameCore.copyBits(status.otherLabel, tmp);
                                break;
                        }
                        GameCore.copyBits(tmp, dst);
                    }
                }
            }
            // The reader is closed whenever the store exists, whether or not the header check
            // passed.
            GameCore.close(sr);
        }
    }
}
