import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder images and the six image fonts into src/main/assets.
 * Run from the project root: java tools/Art.java
 */
public class Art {
	static final String OUT = "src/main/assets/";
	static final String TTF = "/usr/share/fonts/truetype/dejavu/DejaVuSans-Bold.ttf";
	// Game.abc without the space (drawn as spaceWidth), plus quotes and the Cyrillic letters of the second language
	static final String ABC = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789!?,.:;@#$%^&*(){}[]_|-+=/\\'\""
		+ "АБВГДЕЁЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯабвгдеёжзийклмнопрстуфхцчшщъыьэюя";

	public static void main(String[] args) throws Exception {
		// one solid shape each: name, w, h, shape, colour
		one("img/menuback.png", 1280, 720, 'r', 0x24503f);
		one("img/b1.png", 1280, 720, 'r', 0x6b8e4e);
		one("img/pesok.png", 70, 70, 'o', 0xe0c070);
		one("img/noAds.png", 160, 160, 'u', 0xd35400);
		one("img/birka.png", 60, 30, 'u', 0xd0307a);
		one("img/pic.png", 460, 100, 'o', 0x3fa34d);
		one("img/m.png", 48, 48, 'o', 0xf1c40f);
		one("img/kam.png", 40, 32, 'u', 0x2980b9);
		one("img/kamOld.png", 40, 32, 'u', 0x8e44ad);
		one("img/l0.png", 480, 240, 'u', 0x2c6fbb);
		one("img/l1.png", 480, 240, 'o', 0xe67e22);
		// the close button: a 49x48 source region, the shape in its top-left 41x30 (drawn 41 px in from
		// a window's right edge)
		BufferedImage b = img(49, 48);
		fill(b, 'u', 0, 0, 41, 30, 0xc0392b);
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(Font.createFont(Font.TRUETYPE_FONT, new File(TTF)).deriveFont(11f));
		g.setColor(Color.WHITE);
		g.drawString("Close", (41 - g.getFontMetrics().stringWidth("Close")) / 2, 19);
		save(b, "img/crestic.png");
		// price strike line
		b = img(90, 20);
		fill(b, 'r', 0, 7, 90, 6, 0xe02020);
		save(b, "img/rl.png");
		// rating stars: chosen at x 0, not chosen at x 73, 67x64 each
		b = img(140, 64);
		fill(b, 'o', 0, 0, 67, 64, 0xffc800);
		fill(b, 'o', 73, 0, 67, 64, 0x606060);
		save(b, "img/stars.png");
		// gold buttons: a coin turning over 6 frames
		int[] turn = {10, 8, 6, 4, 6, 8};
		for (int i = 0; i < 6; i++) {
			for (int s = 40; s <= 70; s += 30) {
				b = img(s, s);
				int w = s * turn[i] / 10;
				fill(b, 'o', (s - w) / 2, 0, w, s, 0xf5b700);
				save(b, "FREE/" + (s == 40 ? "small/" : "big/") + (i + 1) + ".png");
			}
		}
		// bonus level backgrounds, scaled to the screen by the game
		int[] bl = {0x7a5230, 0x3d6b8c, 0x6b3d8c, 0x2f7f5f, 0x8c3d3d};
		for (int i = 0; i < 5; i++) one("imgBig/bl" + (i + 1) + ".png", 320, 180, 'r', bl[i]);

		// fonts: index, size, fill, outline, outline width (fill colours as Game.getFont gives them)
		font(0, 32, 0xf3b011, 0x000000, 2);
		font(1, 26, 0xf3b011, 0x000000, 2);
		font(2, 30, 0xfff3c0, 0x3a1f02, 2);
		font(3, 24, 0x3a1f02, 0xfff000, 2);
		font(4, 22, 0x533d19, 0xac9452, 1);
		font(5, 24, 0xffffff, 0x201803, 2);
	}

	static BufferedImage img(int w, int h) {
		return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
	}

	static void fill(BufferedImage b, char shape, int x, int y, int w, int h, int rgb) {
		Graphics2D g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(new Color(rgb));
		if (shape == 'r') g.fillRect(x, y, w, h);
		else if (shape == 'o') g.fillOval(x, y, w, h);
		else g.fillRoundRect(x, y, w, h, h / 3, h / 3);
		g.dispose();
	}

	static void one(String name, int w, int h, char shape, int rgb) throws IOException {
		BufferedImage b = img(w, h);
		fill(b, shape, 0, 0, w, h, rgb);
		save(b, name);
	}

	static void save(BufferedImage b, String name) throws IOException {
		File f = new File(OUT + name);
		f.getParentFile().mkdirs();
		ImageIO.write(b, "png", f);
	}

	/** The name keyboard labels its delete key "[" in font 2: that font draws it as a left arrow. */
	static char glyph(int n, char c) {
		return n == 2 && c == '[' ? '\u2190' : c;
	}

	/**
	 * fN/font_0.png: the glyphs in rows, each cell its advance plus the outline on both sides.
	 * fN/font_0.dat: count, tracing, space width, baseline (pixels below it), letter height,
	 * then per glyph writeUTF(char), int x, int y, byte width (ImageFont.init).
	 */
	static void font(int n, int size, int fill, int edge, int o) throws Exception {
		Font f = Font.createFont(Font.TRUETYPE_FONT, new File(TTF)).deriveFont((float) size);
		Graphics2D g = img(1, 1).createGraphics();
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics();
		int asc = fm.getAscent(), h = asc + fm.getDescent() + 2 * o, aw = 512;
		int[] xs = new int[ABC.length()], ys = new int[ABC.length()], ws = new int[ABC.length()];
		int x = 0, y = 0;
		for (int i = 0; i < ABC.length(); i++) {
			ws[i] = fm.charWidth(glyph(n, ABC.charAt(i))) + 2 * o;
			if (x + ws[i] > aw) { x = 0; y += h + 4; }
			xs[i] = x; ys[i] = y;
			x += ws[i] + 4;	// a gap, so no glyph reaches into its neighbour's cell
		}
		BufferedImage b = img(aw, y + h);
		g = b.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(f);
		for (int i = 0; i < ABC.length(); i++) {
			String c = String.valueOf(glyph(n, ABC.charAt(i)));
			g.setColor(new Color(edge));
			for (int dx = -o; dx <= o; dx++)
				for (int dy = -o; dy <= o; dy++)
					if (dx * dx + dy * dy <= o * o + 1) g.drawString(c, xs[i] + o + dx, ys[i] + o + asc + dy);
			g.setColor(new Color(fill));
			g.drawString(c, xs[i] + o, ys[i] + o + asc);
		}
		save(b, "f" + n + "/font_0.png");
		DataOutputStream d = new DataOutputStream(new FileOutputStream(OUT + "f" + n + "/font_0.dat"));
		d.writeByte(ABC.length());
		d.writeByte(-o);
		d.writeByte(fm.charWidth(' '));
		d.writeByte(fm.getDescent() + o);
		d.writeByte(h);
		for (int i = 0; i < ABC.length(); i++) {
			d.writeUTF(ABC.substring(i, i + 1));
			d.writeInt(xs[i]);
			d.writeInt(ys[i]);
			d.writeByte(ws[i]);
		}
		d.close();
	}
}
