/*
 * Static helpers shared by the game's screens: loading images, sprites, raw bytes and
 * palette-indexed LZW frames, setting clip areas, drawing shadowed anchored text, wrapped text and
 * a '|'-separated dialog box, checking record stores, random numbers and mm:ss formatting. All
 * text drawing goes through drawAnchoredString, which uses anchorOffset for both axes, so
 * drawMessage, drawWrappedText and drawDialog all get its one-pixel black shadow. loadImage
 * increments Midlet.loadCount and yields the thread. loadLzwFrames reads a palette chosen by
 * MenuScreen.selectedCharacter, so that value must be set before loading with an act index.
 * Failures are printed and turned into null or partial results rather than thrown.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GraphicsUtil implements GameConstants
{
	/**
	 * Seeded with the clock when the class loads, so each run gives a different sequence; every
	 * randomInt call shares it.
	 */
	private static Random random = new Random(System.currentTimeMillis());

	//--------------------------------------------------
	public static Image
			loadImage(String a_fileName)
	{
		Image image = null;
		try
		{
			// Each successful load increments Midlet.loadCount; on IOException the count is
			// unchanged and null is returned.
			image = Image.createImage(a_fileName);
			Midlet.loadCount = Midlet.loadCount + 1;
			Thread.yield();
		}
		catch (IOException e) { e.printStackTrace(); }
		return image;
	}
	//--------------------------------------------------
	public static ImageRegion
			loadSprite(String a_filename)
	{
		ImageRegion sprite = null;
		try
		{
			Image image = loadImage(a_filename);
			// If loadImage returned null, getWidth throws and the catch below yields a null
			// sprite; otherwise the region covers the whole image from (0,0).
			sprite = new ImageRegion(image, 0, 0, image.getWidth(), image.getHeight());
			Thread.yield();
		}
		catch (Exception e) { e.printStackTrace(); }
		return sprite;
	}
	//--------------------------------------------------
	public static void
			setScreenClip(Graphics a_g)
	{
		a_g.setClip(0, 0, screenWidth, screenHeight);
	}		
	//--------------------------------------------------
	public static void
			setClipRect(Graphics a_g, Rect a_r)
	{
		// Rect width and height are the differences of its edges, so the clip covers left up to
		// but not including right.
		a_g.setClip(a_r.left, a_r.top, a_r.getWidth(), a_r.getHeight());
	}		
	//--------------------------------------------------
	public static int
			combineFlags(int a_cmd1, int a_cmd2)
	{
		int result = 0;
		// A zero operand means no transform, so the other is returned unchanged; e.g. 0x2000|90
		// with 0x2000|300 cancels the flip and gives rotation (90+300)%360 = 30.
		if (a_cmd1 == 0) result = a_cmd2;
		else if (a_cmd2 == 0) result = a_cmd1;
		else
		{
			// Flip bits are toggled, rotations are added
			result = (a_cmd1 & 0x2000) ^ (a_cmd2 & 0x2000) |
							(a_cmd1 & 0x4000) ^ (a_cmd2 & 0x4000) |
							((a_cmd1 & 0x1ff) + (a_cmd2 & 0x1ff)) % 360;
		}
		return result;
	}		
	//-------------------------------------------------- 
	public static int
			anchorOffset(int a_anchor, int a_size)
	{
		// Bit 0 centres, bit 1 aligns to the far side
		int offset = 0;
		// Bit 0 is tested first, so it wins when both bits are set; for size 40 the offset is -20
		// centred, -40 far side, 0 otherwise.
		if ((a_anchor & 1) != 0) offset = -(a_size / 2);
		else if ((a_anchor & 2) != 0) offset = -a_size;
		return offset;
	}		
	//-------------------------------------------------- 
	public static void
			drawAnchoredString(	String a_str, Graphics a_g, 
				int a_x, int a_y, int a_anchor, int a_color)
	{		
		Font font = a_g.getFont();
		int width = font.stringWidth(a_str);
		int height = font.getHeight();
		int x = a_x + anchorOffset(a_anchor, width);
		// Vertical anchor bits sit two places above the horizontal ones
		int y = a_y + anchorOffset(a_anchor >> 2, height);
		// The black copy is drawn first, one pixel right and down, so the coloured text lands on
		// top of its shadow; anchor 0 leaves all alignment to the computed offsets.
		a_g.setColor(0x000000);
		a_g.drawString(a_str, x + 1, y + 1, 0);
		a_g.setColor(a_color);
		a_g.drawString(a_str, x, y, 0);
	}		
	//--------------------------------------------------
	public static void
			drawMessage(String a_message, Graphics a_g)
	{
		a_g.setClip(0, 0, screenWidth, screenHeight);
		a_g.setFont(smallBoldFont);
		// Anchor 1 centres the message horizontally on middleX, with its top at y 6.
		drawAnchoredString(a_message, a_g, middleX, 6, 1, 0xffffff);
	}		
	//--------------------------------------------------
	public static void
			drawWrappedText(String a_str, Graphics a_g, Rect a_r)
	{
		int size = a_str.length();
		// The loop below reads charAt(0) before any length check, so an empty string has to return
		// here.
		if (0 == size) return;
		
		setClipRect(a_g, a_r);		
		a_g.setFont(tinyFont);
		// Lines are measured character by character with charWidth, so breaks can fall in the
		// middle of a word; each new line moves down by the font height plus 2 pixels.
		Font font = a_g.getFont();

		int width = a_r.getWidth();
		int height = a_r.getHeight();
		
		int lineStart = 0;
		int index = 0;
		int lineWidth = 0;
		int drawX = a_r.left;
		int drawY = a_r.top;
		char c;
		while (true)
		{
			c = a_str.charAt(index);
			lineWidth += font.charWidth(c);
			// Example: width 20 with 6-pixel characters; after three characters lineWidth is 18,
			// the fourth makes 24, so index steps back to the third, lineEnd becomes 3 and "abc"
			// is drawn, the fourth starting the next line. A character that lands exactly on the
			// width stays on the current line.
			if (lineWidth >= width || c == '\n')
			{				
				// Rebalance: index ends on the line's last character, or on the newline
				if (lineWidth > width && c != '\n') index--;
				// For a newline the end is exclusive, so the newline character itself is never
				// drawn.
				int lineEnd = (c == '\n') ? index : index + 1;
				
				// Draw it
				if (lineStart < lineEnd)
				{
					drawAnchoredString(	a_str.substring(lineStart, lineEnd), 
											a_g, drawX, drawY, 0, 0xffffff);
				}

				// Advance to next line; its first character is read and measured next
				drawY += font.getHeight() + 2;
				lineWidth = 0;
				index++;
				lineStart = index;
				// One leading space after a break is dropped so wrapped lines don't start
				// indented; any further spaces remain.
				if (index < size && a_str.charAt(index) == ' ')
				{
					lineStart++;
					index++;
				}
				if (index >= size)
				{
					// Draw whatever is left after the last break
					if (lineStart < size)
					{
						drawAnchoredString(	a_str.substring(lineStart, size), 
												a_g, drawX, drawY, 0, 0xffffff);
					}
					break;
				}
			}
			else if (++index >= size) 
			{
				// Draw the final line
				drawAnchoredString(	a_str.substring(lineStart, index), 
										a_g, drawX, drawY, 0, 0xffffff);
				break;
			}
		}
	}		
	//--------------------------------------------------
	public static void
			drawDialog(String a_str, String a_left, String a_right, Graphics a_g)
	{
		// flag records which stage of the text layout was reached, and its value is printed if
		// that stage throws.
		int flag=0;
		a_g.setClip(0, 0, screenWidth, screenHeight);
		a_g.setColor(0x000000);
		// The black rectangle is two pixels larger on every side, so after the 120x80 fill it
		// remains as a border around the box centred on halfWidth, halfHeight.
		a_g.fillRect(	halfWidth - 60 - 2, halfHeight - 40 - 2, 120 + 4, 80 + 4);
		a_g.setColor(0x6C1005);
		a_g.fillRect(	halfWidth - 60, halfHeight - 40, 120, 80);
		
		try
		{
			int pos=0; int posf=0;
			String s[]={"","","","","",""};//正文不能超过5行，可以扩展
			//把处理的字符变成数组
			flag=1;
			// Each piece of text before a '|' fills the next slot, e.g. "Save game?|Yes|" gives
			// two lines; text after the last '|' is not kept, and a string without '|', or
			// starting with it, becomes a single line.
			if(a_str.indexOf("|", pos)>0)
			{
				while(a_str.indexOf("|", pos)>0)
				{
					s[posf]=a_str.substring(pos,a_str.indexOf("|",pos));pos=a_str.indexOf("|", pos)+1;posf++;
					}
				}
			else{
				s[0]=a_str;
				}
			//计算行数，空行为表示结束
			flag=2;
			posf=0;
			while(!s[posf].equals(""))posf++;
			Font font;
			if(posf>=3)
				font=tinyBoldFont;
				else
				font=smallBoldFont;
			//逐行输出
			a_g.setFont(font);
			flag=3;
			for(pos=0;pos<=posf-1;pos++)
			{
				drawAnchoredString(s[pos], a_g, 
					middleX,
					middleY-(((80-posf*font.getHeight())/(posf+1))+font.getHeight())*((posf-1)/2-pos)-(posf==1?0:font.getHeight()/posf), 
					5, 0xffffff);
				}
				flag=4;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				System.out.println(flag);
				}
		// The two labels sit in the box's bottom corners, two pixels in from the edges; the right
		// one is placed by its own string width so it ends at that inset.
		a_g.setFont(tinyBoldFont);		
		drawAnchoredString(	a_left, a_g, halfWidth - 60 + 2, 
									halfHeight + 40 -2- tinyBoldFont.getHeight(), 0, 0xfffc00);
		drawAnchoredString(	a_right, a_g, halfWidth + 60 
										- tinyBoldFont.stringWidth(a_right) 
										- 2, 
									halfHeight + 40 -2- tinyBoldFont.getHeight(), 0, 0xfffc00);		
	}	
	//--------------------------------------------------
	public static void
			deleteRecordStore(String name)
	{
		try
		{
			// Deleting only after the name is found avoids the exception RecordStore throws for an
			// unknown store.
			if (recordStoreExists(name)) RecordStore.deleteRecordStore(name);
		}
		catch (RecordStoreException e) { e.printStackTrace(); }
	}
	//--------------------------------------------------
	public static boolean
			recordStoreExists(String name)
	{
		boolean exists = false;
		try
		{
			// listRecordStores returns null when the suite has no stores; that case, a failure
			// while listing, and a missing name all give false.
			String[] names = RecordStore.listRecordStores();
			if (names != null)
			{
				for (int i = 0; i < names.length; i++)
				{				
					if (names[i].equals(name)) return true;
				}
			}
		}
		catch (Exception e) { e.printStackTrace(); }
		return exists;
	}
	//--------------------------------------------------
	public static int
			randomInt(int a_upper)
	{
		if (a_upper <= 0) return 0;
		// Masking the sign bit keeps the value non-negative before the modulo, and modulo
		// a_upper+1 makes the range inclusive: randomInt(3) gives 0 to 3.
		return (random.nextInt() & 0x7fffffff) % (a_upper + 1);
	}		
	//-------------------------------------------
	public static final String
			formatTime(long a_millis)
	{
		StringBuffer buffer = new StringBuffer();
		// Minutes wrap at 60, so hours are dropped: 3,725,000 ms is 62 min 5 s and formats as
		// "02:05".
		long number = a_millis / 1000 / 60 % 60;
		if (number < 10) buffer.append("0");
		buffer.append(number);
		buffer.append(":");
		number = a_millis / 1000 % 60;
		if (number < 10) buffer.append("0");
		buffer.append(number);
		return buffer.toString();
	}
	//-------------------------------------------
	public static final byte[]
			readBytes(String a_fileName, int a_size)
	{		
		InputStream in = Midlet.instance.getClass().getResourceAsStream(a_fileName);
		byte[] bytes = new byte[a_size];
		try
		{
			// A single read fills the buffer, and the array is always a_size long; bytes that read
			// does not deliver stay zero.
			in.read(bytes);
			in.close();
		}
		catch (IOException e) { e.printStackTrace(); }		
		return bytes;
	}
	//-------------------------------------------
	public static final short
			swapBytes(int a_value)
	{
		System.out.print("a_value="+a_value);
		System.out.print("(a_value >>> 8)="+(a_value >>> 8));
		System.out.println("(a_value << 8)="+(a_value << 8));
		// & binds tighter than |, so the high byte moves down and the low byte moves up: 0x3412
		// becomes 0x1234, turning the little-endian values that readUnsignedShort reads big-endian
		// into their real values.
		return (short)((a_value >>> 8) | (a_value << 8) & 0xFFFF);
	}	
	/**
	 * Returns width at [0], height at [1], then width*height ARGB 4444 pixels in stored order,
	 * decoded from a_name + ".out"; a_act of -1 keeps the file's own palette, and null is returned
	 * if the header can't be read.
	 */
	public static short[] 		
			loadLzwFrames(String a_name, int a_act)
	{
		short[] frames = null;
		
		InputStream in = Midlet.instance.getClass().getResourceAsStream(a_name + ".out");				
		DataInputStream dis = new DataInputStream(in);
		try
		{
			// Size of frame
			short width = swapBytes(dis.readUnsignedShort());
			short height = swapBytes(dis.readUnsignedShort());		
			
			// Size plus one entry per pixel
			int total = width * height;
			frames = new short[2 + total];
			
			frames[0] = width;
			frames[1] = height;
							
			// The low three bits of the packed byte set the palette length: 7 gives 2 << 7 = 256
			// entries, read as 768 RGB bytes.
			int size = 2 << (dis.read() & 7);
			
			dis.read(); // bkg
			dis.skip(1);
			byte[] rawPalette = new byte[3 * size];
			dis.read(rawPalette);

			// An act index replaces the palette with the one from the act file
			if (a_act != -1)
			{
				// The replacement palette's byte count comes from actSizes for the selected
				// character, its file suffix from a_act, and its entry count replaces size.
				size = GameAssets.actSizes[MenuScreen.selectedCharacter] / 3;
				rawPalette = readBytes(a_name + GameAssets.actSuffixes[a_act], 
										GameAssets.actSizes[MenuScreen.selectedCharacter]);
			}
						
			short[] tempPalette = new short[size];
			
			// Convert palette to 16 bit ARGB 4444
			int i, j, r, g, b;
			i = 0;
			j = 0;			
			while(i < size)
			{
				r = rawPalette[j++] & 0xff;
				g = rawPalette[j++] & 0xff;
				b = rawPalette[j++] & 0xff;
				// Each channel keeps its top four bits under a full alpha nibble: r 0xAB, g 0xCD,
				// b 0xEF become 0xFACE.
				tempPalette[i++] = (short) (0xf000 | ((r & 0xf0) << 4 | g & 0xf0 | b >>> 4));
			}
			
			// Scan out the frame
			for (i = dis.read(); i != ','; i = dis.read());
			
			dis.skip(9); // Skip the rest of the image descriptor
					
			int prevCode = -1, nextCode, cur = 0, code = 0, pixelPos = 0;
			int decoded = 0;
			
			byte[] pixels = new byte[total];
			
			short[] dstack = new short[4096]; // prefix codes
			byte[] sstack = new byte[4096]; // suffixes
			byte[] pstack = new byte[4096 + 1]; // pixel stack
			
			int dataSize = dis.read(); // minimum code size
			// A minimum code size of 8 gives clear code 256, end code 257, first free slot 258 and
			// 9-bit codes with mask 0x1FF.
			int clearCode = 1 << dataSize;
			int endCode = clearCode + 1;
			nextCode = clearCode + 2;
			int bitSize = dataSize + 1;
			int mask = (1 << bitSize) - 1;
				
			// Codes below clearCode are single pixels, with no prefix and the code itself as
			// suffix.
			for (i = 0; i < clearCode; i++) { dstack[i] = 0; sstack[i] = (byte) i; }
			
			int bbits = 0; // position in current block
			int first = 0; // first pixel of the last decoded string
			int bsize = 0; // bytes remaining in current block
			int bitsInBuffer = 0;
			int bitBuffer = 0;
			byte[] block = new byte[256]; // data sub-block
			
			// LZW decoding
			while (decoded < total)
			{
				// pstack holds a decoded string in reverse; a new code is read only once it is
				// empty, and each pass pops one pixel.
				if (cur == 0)
				{
					if (bitsInBuffer < bitSize)
					{
						// no data remaining in block; read the next block
						if (bsize == 0)
						{
							// Each data block starts with its length byte; a zero length or end of
							// stream stops decoding, and undecoded pixels keep colour index 0.
							bsize = dis.read();
							if (bsize > 0)
							{
								int len = 0;
								int readCount;
								for (; len < bsize; len += readCount)
								{
									readCount = dis.read(block, len, bsize - len);
									if (readCount == -1) break;
								}
							}
							
							if (bsize <= 0) break; // no data left to read
							bbits = 0;
						}
							
						// Each byte is added above the bits already held, so codes come out least
						// significant bit first.
						bitBuffer += (block[bbits] & 0xFF) << bitsInBuffer;
						bitsInBuffer += 8;
						bbits++;
						bsize--;
						continue;
					}
					// get code from LSB of bitBuffer
					code = bitBuffer & mask;
					bitBuffer >>= bitSize;
					bitsInBuffer -= bitSize;
					if (code > nextCode || code == endCode) break;
					
					if (code == clearCode)
					{
						bitSize = dataSize + 1;
						mask = (1 << bitSize) - 1;
						nextCode = clearCode + 2;
						prevCode = -1;
						continue;
					}
					
					if (prevCode == -1)
					{
						pstack[cur++] = sstack[code];
						prevCode = code;
						first = code;
						continue;
					}
					// remember code we came in with
					int inCode = code;
					// A code equal to the next free slot is not in the table yet; it stands for
					// the previous string plus that string's first pixel, so the pixel is pushed
					// and decoding continues from prevCode.
					if (code == nextCode)
					{
						pstack[cur++] = (byte) first;
						code = prevCode;
					}
					
					// Following prefix links pushes suffixes until a root code remains, and its
					// pixel is the string's first.
					for (; code > clearCode; code = dstack[code])
					{
						pstack[cur++] = sstack[code];
					}
					first = sstack[code] & 0xFF;
					
					// The table has 4096 slots (12-bit codes); decoding stops once it is full.
					if (nextCode >= 4096) break;
					pstack[cur++] = (byte) first;
					
					dstack[nextCode] = (short) prevCode;
					sstack[nextCode] = (byte) first;
					nextCode++;
					// Code width grows when the next slot reaches a power of two: with 9-bit
					// codes, nextCode 512 masks to zero, so bitSize becomes 10 and mask 0x1FF +
					// 512 = 0x3FF.
					if ((nextCode & mask) == 0 && nextCode < 4096)
					{
						bitSize++;
						mask += nextCode;
					}
					prevCode = inCode;
				}
				cur--;
				pixels[pixelPos++] = pstack[cur];
				decoded++;
			}	
			// Pixels with the same colour index as the first pixel become transparent
			for (i = 0; i < total; i++)
			{
				frames[2 + i] =	tempPalette[pixels[i] & 0xFF];
				// Pixels with the first pixel's colour index keep their RGB but lose the alpha
				// nibble.
				if (pixels[i] == pixels[0])
				{
					frames[2 + i] &= 0xfff;
				}
			}
			dis.close();
			return frames;
		}
		catch (Exception e) { e.printStackTrace(); }
		return frames;
	}
}
