/*
 * Loads a string table from a resource found through the anchor object's class. The data is an
 * unsigned 16-bit count, then that many strings read with readUTF, which replace count and
 * strings. Other classes index the array directly, as with StringTable.strings[52].
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class StringTable {
   public static int count;
   public static String[] strings;

   public static void loadStrings(Object anchor, String resourcePath) throws IOException {
      InputStream in = anchor.getClass().getResourceAsStream(resourcePath);
      DataInputStream dataIn = new DataInputStream(in);
      count = dataIn.readUnsignedShort();
      strings = new String[count];

      for (int i = 0; i < count; i++) {
         strings[i] = dataIn.readUTF();
      }
      dataIn.close();
   }
}
