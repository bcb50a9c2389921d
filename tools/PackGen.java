/*
 * Builds every resource pack the game loads and writes each one as a .bin file under one output
 * folder, along with a silent blank.wav. The small builders (label, group, pose, sound and the
 * others) each return one finished object as a byte array; nested objects are built first and then
 * copied into their parent. The builders share one static buffer, so an object must be finished
 * before the next one begins. Each pack-writing method fills a map from object index to bytes, and
 * write() turns that map into a header, an offset table and the objects' bytes.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.TreeMap;

/**
 * Writes the game's packs into src/main/resources, in the format GameCore and
 * the nodes' load methods read: two header ints, the object count, the
 * objects' offsets, then each object as a tag and its fields. Art is left
 * blank: no pack names an image. Run: java tools/PackGen.java src/main/resources
 */
public class PackGen
{
	/**
	 * The full layout width and height. Whole-screen groups and centred labels use them, and other
	 * positions are measured from them: W - 24 is 152.
	 */
	static final int W = 176, H = 220;
	/**
	 * Set once in main; every output file is written under it.
	 */
	static String dir;

	public static void main(String[] args) throws IOException
	{
		dir = args.length > 0 ? args[0] : "src/main/resources";
		// Each call writes its own files and none reads another's output, so the order only
		// decides which files exist if a call throws partway.
		root();
		res();
		catalogs();
		sounds();
		layers();
		menus();
		screens();
		wav();
	}

	// ---- objects: a tag, then what its reader reads

	static ByteArrayOutputStream bytes;
	/**
	 * The object being built; begin() replaces both fields, so a builder that runs between
	 * another's begin() and end() would discard that unfinished object.
	 */
	static DataOutputStream out;

	static void begin(int tag)
	{
		bytes = new ByteArrayOutputStream();
		out = new DataOutputStream(bytes);
		put(tag);
	}

	static byte[] end()
	{
		// The stream stays in place until the next begin(), so calling end() twice returns the
		// same bytes.
		return bytes.toByteArray();
	}

	static void put(int b)
	{
		try
		{
			// Only the low 8 bits are kept: put(300) writes 44, since 300 is 0x12C and its low
			// byte is 0x2C.
			out.writeByte(b);
		}
		catch (IOException e)
		{
			// Turns the checked exception into an unchecked one, so no builder needs a throws
			// clause.
			throw new RuntimeException(e);
		}
	}

	static void putShort(int v)
	{
		// Big-endian with the high byte first: 0x1234 writes 0x12 then 0x34, and -1 writes FF FF.
		// Bits above 16 are dropped.
		put(v >> 8);
		put(v);
	}

	static void putInt(int v)
	{
		// Two big-endian shorts: -149815 is 0xFFFDB6C9, so this writes FF FD and then B6 C9.
		putShort(v >> 16);
		putShort(v);
	}

	static void putText(String s)
	{
		// A 16-bit length, then each char as a 16-bit unit: "OK" writes 00 02 00 4F 00 4B, and the
		// empty string writes only 00 00.
		putShort(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			putShort(s.charAt(i));
		}
	}

	static void putAll(byte[] b)
	{
		for (byte x : b)
		{
			// Copies an object that is already finished into the one now being built.
			put(x);
		}
	}

	/** x, y, width, height, shown. */
	static void putNode(int x, int y, int w, int h, boolean shown)
	{
		// Position and size take two bytes each and the shown flag takes one, so every node header
		// is 9 bytes.
		putShort(x);
		putShort(y);
		putShort(w);
		putShort(h);
		put(shown ? 1 : 0);
	}

	static byte[] ref(int index)
	{
		// Tag 1 holds the index of another object in the same pack, so a group can list a
		// top-level object as its child.
		begin(1);
		putShort(index);
		return end();
	}

	static byte[] text(String s)
	{
		begin(2);
		putText(s);
		return end();
	}

	static byte[] shorts(int... v)
	{
		begin(3);
		// A 16-bit count comes before the values, so the array's length must fit in 16 bits.
		putShort(v.length);
		for (int x : v)
		{
			putShort(x);
		}
		return end();
	}

	static byte[] ints(int... v)
	{
		begin(4);
		putShort(v.length);
		for (int x : v)
		{
			putInt(x);
		}
		return end();
	}

	/** Each object is built whole before the next begins: begin() starts a new one. */
	static byte[] table(int... v)
	{
		// Reuses the layout of ints and swaps only the tag. begin() always writes the tag first,
		// so byte 0 is the tag.
		byte[] b = ints(v);
		b[0] = 10;
		return b;
	}

	static byte[] group(int x, int y, int w, int h, boolean shown, boolean clipped, byte[]... children)
	{
		begin(5);
		// Unlike button, a group has one zero byte after its tag; after that, both write the same
		// layout through groupBody.
		put(0);
		groupBody(x, y, w, h, shown, clipped, children);
		return end();
	}

	static byte[] button(int x, int y, int w, int h, byte[]... children)
	{
		begin(11);
		groupBody(x, y, w, h, true, false, children);
		return end();
	}

	static void groupBody(int x, int y, int w, int h, boolean shown, boolean clipped, byte[][] children)
	{
		// The layout is the node header, two zero shorts, the clip flag, a zero byte and the child
		// count, then the children in the order given.
		putNode(x, y, w, h, shown);
		putShort(0);
		putShort(0);
		put(clipped ? 1 : 0);
		put(0);
		putShort(children.length);
		for (byte[] c : children)
		{
			putAll(c);
		}
	}

	/** A text: skin 0 plain, 2 bold; align 0 left, 1 centre, 2 right. */
	static byte[] label(int x, int y, int w, int h, String s, int skin, int align, boolean multiLine, boolean shown)
	{
		// The text object is built before begin(6) because begin() would reset the shared buffer.
		// A null string is stored as empty text.
		byte[] t = text(s == null ? "" : s);
		begin(6);
		// The byte after tag 6 picks the kind: label writes 2 here, image writes 0 and box writes
		// 1.
		put(2);
		putNode(x, y, w, h, shown);
		putAll(t);
		put(8);
		put(skin);
		put(align);
		putShort(0);
		put(multiLine ? 1 : 0);
		return end();
	}

	static byte[] label(int x, int y, int w, int h, String s)
	{
		// Plain, left-aligned, one line and shown.
		return label(x, y, w, h, s, 0, 0, false, true);
	}

	static byte[] title(String s)
	{
		// Bold, centred across the full width, 16 high, at y 18.
		return label(0, 18, W, 16, s, 2, 1, false, true);
	}

	/** An image node; its texture has no image: art is blank. */
	static byte[] image(int x, int y, int w, int h)
	{
		begin(6);
		put(0);
		putNode(x, y, w, h, true);
		// Inlines the same bytes that texture() builds (tag 9, then 3, then empty text), then four
		// zero bytes and a zero short.
		put(9);
		put(3);
		putText("");
		for (int i = 0; i < 4; i++)
		{
			put(0);
		}
		putShort(0);
		return end();
	}

	/** A text box's frame. */
	static byte[] box(int x, int y, int w, int h)
	{
		begin(6);
		put(1);
		putNode(x, y, w, h, true);
		put(0);
		putShort(w);
		putShort(0);
		putShort(1);
		return end();
	}

	static byte[] texture()
	{
		begin(9);
		put(3);
		putText("");
		return end();
	}

	/** A pose node without art: it shows its label. */
	static byte[] pose(int x, int y, int w, int h, byte[] label)
	{
		// The label comes in already built. After the empty text come five bytes of -1, each
		// written as 0xFF.
		begin(7);
		put(1);
		putNode(x, y, w, h, true);
		putText("");
		for (int i = 0; i < 5; i++)
		{
			put(-1);
		}
		put(0);
		putAll(label);
		putInt(0);
		return end();
	}

	static byte[] sound(int code, String path)
	{
		begin(12);
		// The code comes before the path; sounds() makes each code equal its object index.
		putShort(code);
		putText(path);
		return end();
	}

	// ---- packs

	static void write(String name, TreeMap<Integer, byte[]> objects, int size) throws IOException
	{
		// Two ints, a short count and one int offset per object: a pack of 3 objects has a 22-byte
		// header, so its first object starts at 22.
		int header = 10 + 4 * size;
		int[] offsets = new int[size];
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < size; i++)
		{
			// Offsets count from the start of the file. An index with no object gets one zero
			// byte, so every index up to size - 1 has an offset: the res pack stores objects only
			// at 6 and 16, yet writes 17 entries.
			offsets[i] = header + body.size();
			byte[] o = objects.get(i);
			body.write(o == null ? new byte[] {0} : o);
		}
		DataOutputStream f = new DataOutputStream(new FileOutputStream(dir + "/" + name + ".bin"));
		f.writeInt(0);
		// The second int is the total file length; the first is always 0.
		f.writeInt(header + body.size());
		f.writeShort(size);
		for (int o : offsets)
		{
			f.writeInt(o);
		}
		f.write(body.toByteArray());
		f.close();
	}

	static TreeMap<Integer, byte[]> objects()
	{
		return new TreeMap<Integer, byte[]>();
	}

	static void write(String name, TreeMap<Integer, byte[]> objects) throws IOException
	{
		// The count is the highest key plus one, so gaps below it are filled. An empty map gives a
		// bare 10-byte header.
		write(name, objects, objects.isEmpty() ? 0 : objects.lastKey() + 1);
	}

	/** The root pack names pack id "m" + id. */
	static void root() throws IOException
	{
		// Each id listed here has a matching "m" + id pack written by this class, from m0 to m51.
		// Indices missing from the list become one-byte gaps.
		TreeMap<Integer, byte[]> o = objects();
		int[] ids = {0, 1, 3, 4, 5, 6, 7, 9, 17, 18, 19, 20, 21, 24, 26, 40, 41, 42, 43, 44, 48, 50, 51};
		for (int id : ids)
		{
			o.put(id, text("m" + id));
		}
		write("root", o);
	}

	/** Object 6 (5 + 1) is the camera's table: 9 weights, 9 ranges, 9 pivots along the lane. */
	static void res() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		// 9 + 9 + 27 = 45 values. For i = 2 the weight is 65536 - 8192 = 57344, the range is 65536
		// + 65536 = 131072 and the pivot is (34537, 49152, -299630).
		int[] cam = new int[45];
		for (int i = 0; i < 9; i++)
		{
			cam[i] = 65536 - i * 4096;
			cam[9 + i] = 65536 + i * 32768;
			cam[18 + 3 * i] = 34537;
			cam[18 + 3 * i + 1] = 32768 + i * 8192;
			cam[18 + 3 * i + 2] = -i * 149815;
		}
		o.put(6, table(cam));
		o.put(16, text("common"));
		write("res", o);
	}

	static void catalogs() throws IOException
	{
		// Each row of names matches files[k], and item i becomes object i of that pack.
		String[][] names = {
			{"Classic 14 lb", "Heavy 16 lb", "Light 10 lb"},
			{"Oak lane", "Maple lane", "Neon lane"},
			{"Ten pins", "Ten pins", "Ten pins"}};
		String[] files = {"default_bal", "default_lan", "default_pin"};
		for (int k = 0; k < 3; k++)
		{
			TreeMap<Integer, byte[]> o = objects();
			for (int i = 0; i < names[k].length; i++)
			{
				o.put(i, text(names[k][i]));
			}
			write(files[k], o);
		}
	}

	/** The lane's sounds, played by LevelSetup's list; the sound itself is a blank placeholder. */
	static void sounds() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		for (int i = 0; i < 13; i++)
		{
			// All 13 entries name the same file, the one wav() writes.
			o.put(i, sound(i, "/blank.wav"));
		}
		write("m1", o);
	}

	static void layers() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		// Each pack starts from a new map, since write() leaves the old map's contents in place.
		o.put(0, group(0, 0, W, 16, true, false, label(0, 1, W, 14, "JBowling 3D", 2, 1, false, true)));
		write("m17", o);
		o = objects();
		o.put(0, group(0, 0, 0, 0, true, false));
		o.put(8, text("Exit"));
		o.put(9, text("Back"));
		o.put(10, text("Menu"));
		o.put(11, text("OK"));
		write("m18", o);
		o = objects();
		o.put(0, group(0, 0, 0, 0, true, false));
		write("m24", o);
		o = objects();
		o.put(0, group(0, 0, 0, 0, true, false));
		write("m26", o);
	}

	/**
	 * Each code holds a kind from 0x100 up and an argument in the low byte, joined with |:
	 * OPEN_MENU | 3 is 0x103 and PLAY | 4 is 0x204. The OPEN_MENU arguments used here (3, 4, 5, 6)
	 * are menu pack ids.
	 */
	static final int OPEN_MENU = 0x100, PLAY = 0x200, TOGGLE = 0x300, MORE_GAMES = 0x400, BUY = 0x500,
			EXIT = 0x600, BACK = 0x700, RESUME = 0x800, MAIN_MENU = 0x900, SOUND = 0xA00, SCORES = 0xB00,
			REPLAY = 0xC00;

	/** A menu: its title and text, then its entries (each: its box, tracks, and its marker) and their actions. */
	static void menu(int id, String title, String body, String[] entries, int[] actions) throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		// A null entries array means no entries; actions is then never read.
		int n = entries == null ? 0 : entries.length;
		// Slot 0 is the title, slot 1 refers to the body, and each entry adds a ref to its pose
		// and a ref to its marker.
		byte[][] children = new byte[2 + 2 * n][];
		children[0] = title(title);
		children[1] = ref(2);
		// With no entries, the body fills H - 64 = 156 of height; otherwise it is 40 high.
		o.put(2, label(8, 40, W - 16, n > 0 ? 40 : H - 64, body, 0, 1, true, true));
		// Entries begin below the body, or at 40 when the body text is empty.
		int top = body.length() > 0 ? 84 : 40;
		for (int i = 0; i < n; i++)
		{
			// Each entry takes six indices in a row from 3: entry 0 uses 3–8 and entry 1 uses
			// 9–14. The main menu's eighth entry uses 45–50 and sits at y 40 + 140 = 180. Its ">"
			// marker starts hidden.
			int at = 3 + 6 * i;
			int y = top + 20 * i;
			o.put(at, pose(24, y, W - 48, 18, label(24, y + 2, W - 48, 14, entries[i], 0, 1, false, true)));
			o.put(at + 1, shorts(0, 0));
			o.put(at + 2, ints(0, 250));
			o.put(at + 3, shorts(0, 0));
			o.put(at + 4, ints(0, 250));
			o.put(at + 5, label(12, y + 2, 16, 14, ">", 2, 0, false, false));
			children[2 + 2 * i] = ref(at);
			children[3 + 2 * i] = ref(at + 5);
		}
		o.put(0, group(0, 0, W, H, true, false, children));
		if (n > 0)
		{
			// The action table at index 1 exists only when there are entries.
			o.put(1, ints(actions));
		}
		// These texts sit above the entries' indices (menu 4 uses up to 20), so they cannot
		// overlap, but they raise the pack's count to 72.
		if (id == 4)
		{
			o.put(60, text("Sound"));
			o.put(61, text("Hints"));
			o.put(70, text(": on"));
			o.put(71, text(": off"));
		}
		write("m" + id, o);
	}

	static void menus() throws IOException
	{
		menu(50, "JBowling 3D", "Ten-pin bowling\n\n\nPress any key", null, null);
		menu(7, "JBowling 3D", "Enable sound?", new String[] {"Yes", "No"}, new int[] {SOUND | 1, SOUND});
		menu(0, "Main menu", "", new String[] {"Play", "High scores", "Options", "Help", "About", "More games", "Buy full game", "Exit"},
				new int[] {OPEN_MENU | 3, SCORES, OPEN_MENU | 4, OPEN_MENU | 5, OPEN_MENU | 6, MORE_GAMES, BUY, EXIT});
		menu(3, "Players", "How many bowl?", new String[] {"1 player", "2 players", "3 players", "4 players"},
				new int[] {PLAY | 1, PLAY | 2, PLAY | 3, PLAY | 4});
		menu(4, "Options", "", new String[] {"Sound", "Hints", "Back"}, new int[] {TOGGLE, TOGGLE | 1, BACK});
		menu(5, "Help", "Left and right move the ball across the lane, up and down set its spin, fire throws it. "
				+ "Knock all ten pins down with the first roll of a frame for a strike, with the second for a spare. "
				+ "Ten frames make a game.", null, null);
		menu(6, "About", "JBowling 3D\nVersion 1.0\nLanredex", null, null);
		menu(9, "JBowling 3D", "", null, null);
		menu(19, "Paused", "", new String[] {"Resume", "Replay the roll", "Options", "Main menu"},
				new int[] {RESUME, REPLAY, OPEN_MENU | 4, MAIN_MENU});
		menu(48, "More games", "More games are waiting on our site. OK opens it; the game then ends.", null, null);
		menu(51, "Buy the game", "This is the trial: one game. OK opens the shop to buy the full game; the game then ends.", null, null);
		bonus();
		choice();
	}

	/** The tenth frame's rolls (4 to 6) and their sum (7). */
	static void bonus() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		String[] names = {"First roll", "Second roll", "Third roll", "Frame ten"};
		// The names are built inline, while the value labels live at 4–7 and are reached by ref.
		// The rows sit at y 50, 74, 98 and 122, and the last row is bold.
		byte[][] children = new byte[1 + 2 * 4][];
		children[0] = title("Tenth frame");
		for (int i = 0; i < 4; i++)
		{
			int y = 50 + 24 * i;
			children[1 + 2 * i] = label(16, y, 100, 14, names[i], i == 3 ? 2 : 0, 0, false, true);
			o.put(4 + i, label(120, y, 40, 14, null, i == 3 ? 2 : 0, 2, false, true));
			children[2 + 2 * i] = ref(4 + i);
		}
		o.put(0, group(0, 0, W, H, true, false, children));
		write("m20", o);
	}

	/** The players' score rows (4: the table, 9 to 12: players 1 to 4, 13: the frames' heading), five frames a row. */
	static void choice() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		// Groups nest through refs: 4 refers to 3, which refers to rows 9–13.
		o.put(0, group(0, 0, W, H, true, false, title("Scores")));
		o.put(3, group(0, 0, 0, 0, true, false, ref(9), ref(10), ref(11), ref(12), ref(13)));
		o.put(4, group(0, 0, W, H, true, false, ref(3), ref(5), ref(6), ref(7), ref(8)));
		for (int p = 0; p < 4; p++)
		{
			byte[][] cells = new byte[11][];
			cells[0] = label(0, 0, 28, 14, "P" + (p + 1), 2, 0, false, true);
			for (int k = 0; k < 5; k++)
			{
				// Each row has 11 cells: the player tag, then 5 cells on top and 5 below. The last
				// column starts at 28 + 104 = 132 and ends at 158, inside the row's width of W -
				// 16 = 160.
				cells[1 + k] = label(28 + 26 * k, 0, 26, 14, null, 0, 1, false, true);
				cells[6 + k] = label(28 + 26 * k, 14, 26, 14, null, 0, 1, false, true);
			}
			o.put(9 + p, group(8, 50 + 30 * p, W - 16, 30, true, false, cells));
		}
		byte[][] heading = new byte[6][];
		heading[0] = label(0, 0, 28, 14, "Fr.", 2, 0, false, true);
		for (int k = 0; k < 5; k++)
		{
			heading[1 + k] = label(28 + 26 * k, 0, 26, 14, null, 2, 1, false, true);
		}
		o.put(13, group(8, 36, W - 16, 14, true, false, heading));
		o.put(5, button(W - 24, 176, 16, 14, label(0, 0, 16, 14, "<", 2, 1, false, true)));
		o.put(6, button(W - 24 + 0, 190, 16, 14, label(0, 0, 16, 14, ">", 2, 1, false, true)));
		// The only clipped groups in these packs: each box is 200 high inside a group 137 high.
		o.put(7, group(2, 34, 4, 137, true, true, box(0, 0, 4, 200)));
		o.put(8, group(W - 6, 34, 4, 137, true, true, box(0, 0, 4, 200)));
		// Group 90 refers to the labels at 95 and 96; 91 to 94 are empty buttons and hidden
		// groups.
		o.put(90, group(0, 0, W, H, true, false, ref(95), ref(96)));
		o.put(91, button(0, 0, 0, 0));
		o.put(92, button(0, 0, 0, 0));
		o.put(93, group(0, 0, 0, 0, false, false));
		o.put(94, group(0, 0, 0, 0, false, false));
		o.put(95, label(0, 80, W, 16, null, 2, 1, false, true));
		o.put(96, label(0, 110, W, 14, "bowls next", 0, 1, false, true));
		o.put(97, text("Player"));
		o.put(99, text("wins!"));
		o.put(100, text("A draw!"));
		o.put(101, text("Top score:"));
		for (int p = 0; p < 4; p++)
		{
			// Objects 108 to 111 hold "Player 1" to "Player 4".
			o.put(108 + p, text("Player " + (p + 1)));
		}
		write("m21", o);
	}

	/** The 3D screens' packs: 40 play, 41 intro, 42 and 44 the views, 43 the choice of ball and lane. */
	static void screens() throws IOException
	{
		TreeMap<Integer, byte[]> o = objects();
		// The width of the text column; the labels below are stacked from y 18 to y 180.
		int tw = 134;
		o.put(10, label(2, 18, tw, 14, null));
		o.put(11, label(2, 32, tw, 14, null));
		o.put(13, label(2, 46, tw, 16, null, 2, 1, false, true));
		o.put(12, label(30, 64, 100, 60, null, 0, 0, true, true));
		o.put(15, label(2, 126, tw, 14, null));
		o.put(14, label(2, 150, tw, 30, null, 0, 0, true, true));
		o.put(16, group(2, 180, tw, 24, false, false, label(0, 0, tw, 24, "Left/right: aim  Up/down: spin  Fire: throw", 0, 0, true, true)));
		// Children follow the order of the refs, not the index order, so 13 comes before 12.
		o.put(0, group(0, 0, W, H, true, false, ref(10), ref(11), ref(13), ref(12), ref(15), ref(14), ref(16)));
		o.put(21, shorts(140, 18, 32, 184));
		o.put(23, text("Reset"));
		o.put(24, text("Menu"));
		write("m40", o);

		o = objects();
		o.put(1, group(0, 0, W, 16, true, false, label(0, 20, W, 14, "Fire: play", 0, 1, false, true)));
		o.put(2, group(0, 0, W, 16, true, false, label(0, 180, W, 14, "Press fire to play", 2, 1, false, true)));
		for (int i = 4; i < 8; i++)
		{
			o.put(i, texture());
		}
		o.put(8, group(0, 0, W, H, true, false, label(0, 90, W, 16, "Get ready!", 2, 1, false, true)));
		o.put(9, image(72, 60, 32, 32));
		o.put(0, group(0, 0, W, H, true, false, ref(9)));
		write("m41", o);

		// k takes only 42 and 44; pack 43 is built separately below.
		for (int k = 42; k <= 44; k += 2)
		{
			o = objects();
			o.put(2, group(0, 0, 0, 0, true, false));
			o.put(8, group(0, 0, 0, 0, true, false));
			o.put(9, label(2, 18, 100, 16, k == 42 ? "YOUR THROW" : "REPLAY", 2, 0, false, true));
			o.put(10, group(2, 150, 100, 40, true, false, label(0, 0, 100, 40, "Left/right: turn\n*/#: move along", 0, 0, true, true)));
			o.put(11, label(2, 34, 150, 28, null, 0, 0, true, true));
			o.put(18, group(0, 0, 0, 0, true, false));
			o.put(0, group(0, 0, W, H, true, false, ref(9), ref(11), ref(10)));
			o.put(23, text("Skip"));
			o.put(24, text("Back"));
			// Pack 44 gets empty text at 25.
			o.put(25, text(k == 42 ? "OK" : ""));
			write("m" + k, o);
		}

		o = objects();
		String[] kinds = {"Ball", "Lane", "Pins"};
		// A running index. Each kind takes 4 nodes, each followed by 4 track objects, plus one
		// marker: 21 indices. The pins add 6 more. So Ball uses 1–21, Lane 22–42 and Pins 43–69.
		int at = 1;
		for (int k = 0; k < 3; k++)
		{
			// The kinds' rows sit at y 44, 92 and 140, and the pins' extra row at 172.
			int y = 44 + 48 * k;
			int parts = k == 2 ? 5 : 4;
			for (int p = 0; p < 4; p++)
			{
				byte[] node;
				switch (p)
				{
				case 0:
					node = label(24, y, 100, 14, kinds[k], 2, 0, false, true);
					break;
				case 1:
					node = pose(24, y + 16, W - 48, 16, label(24, y + 16, W - 48, 16, null, 0, 1, false, true));
					break;
				case 2:
					node = pose(8, y + 16, 16, 16, label(8, y + 16, 16, 16, "<", 2, 1, false, true));
					break;
				default:
					node = pose(W - 24, y + 16, 16, 16, label(W - 24, y + 16, 16, 16, ">", 2, 1, false, true));
					break;
				}
				o.put(at++, node);
				o.put(at++, shorts(0, 0));
				o.put(at++, ints(0, 400));
				o.put(at++, shorts(0, 0));
				o.put(at++, ints(0, 400));
			}
			o.put(at++, label(8, y, 16, 14, ">", 2, 0, false, true));
			if (parts == 5)
			{
				o.put(at++, label(24, y + 32, W - 48, 14, null, 0, 1, false, true));
				o.put(at++, shorts(0, 0));
				o.put(at++, ints(0, 400));
				o.put(at++, shorts(0, 0));
				o.put(at++, ints(0, 400));
				o.put(at++, label(24, y + 32, W - 48, 14, null, 0, 1, false, true));
			}
		}
		// Group 0 holds only its two inline labels; it has no refs to objects 1–69.
		o.put(0, group(0, 0, W, H, true, false, title("Ball and lane"),
				label(2, 190, W - 4, 14, "Up/down: choose  Fire: play", 0, 1, false, true)));
		write("m43", o);
	}

	/** A blank (silent) sound: the placeholder the sound pack names. */
	static void wav() throws IOException
	{
		// Mono 8-bit samples at 8000 per second, so 800 samples last 0.1 s. 128 is the midpoint of
		// unsigned 8-bit PCM, which makes every sample silence.
		int samples = 800;
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(b);
		d.writeBytes("RIFF");
		// WAV fields are little-endian and DataOutputStream writes big-endian, hence reverseBytes.
		// 36 + 800 = 836 is the file's 844 bytes minus the 8 bytes of "RIFF" and this size field.
		d.writeInt(Integer.reverseBytes(36 + samples));
		d.writeBytes("WAVEfmt ");
		d.writeInt(Integer.reverseBytes(16));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeInt(Integer.reverseBytes(8000));
		// The byte rate is 8000 × 1 channel × 1 byte; the block alignment below is 1 byte.
		d.writeInt(Integer.reverseBytes(8000));
		d.writeShort(Short.reverseBytes((short) 1));
		d.writeShort(Short.reverseBytes((short) 8));
		d.writeBytes("data");
		d.writeInt(Integer.reverseBytes(samples));
		for (int i = 0; i < samples; i++)
		{
			d.writeByte(128);
		}
		FileOutputStream f = new FileOutputStream(dir + "/blank.wav");
		f.write(b.toByteArray());
		f.close();
	}
}
