/*
 * Builds a byte array in memory from single bytes and length-prefixed byte runs. Each writeBytes
 * call emits the length in a short or long form and then the bytes, and toByteArray returns
 * everything written so far.
 */
package unnamed;

import java.io.ByteArrayOutputStream;

public final class LengthPrefixWriter
{
   private ByteArrayOutputStream buffer = new ByteArrayOutputStream();

   public final void writeByte(int val)
   {
      buffer.write(val);
   }

   public final void writeBytes(byte[] bytes)
   {
      int len = bytes.length;
      writeLength(len);
      buffer.write(bytes, 0, len);
   }

   private void writeLength(int length)
   {
      // Short form below 128, otherwise a count byte followed by the big-endian length bytes
      if (length < 128)
      {
         // 0xxxxxxx
         buffer.write(length);
      }
      else if (length < 256)
      {
         // 10000001 xxxxxxxx
         buffer.write(0x81);
         // For example, a length of 200 is written as 0x81 0xC8.
         buffer.write(length);
      }
      else if (length < 65536)
      {
         // 10000010 xxxxxxxx xxxxxxxx
         buffer.write(0x82);
         // ByteArrayOutputStream.write keeps only the low 8 bits, so each shifted write emits one
         // byte; 300 becomes 0x82 0x01 0x2C.
         buffer.write(length >>> 8);
         buffer.write(length);
      }
      else if (length < 16777216)
      {
         // 10000011 xxxxxxxx xxxxxxxx xxxxxxxx
         buffer.write(0x83);
         buffer.write(length >>> 16);
         buffer.write(length >>> 8);
         buffer.write(length);
      }
      else
      {
         // 10000100 xxxxxxxx xxxxxxxx xxxxxxxx xxxxxxxx
         buffer.write(0x84);
         buffer.write(length >>> 24);
         buffer.write(length >>> 16);
         buffer.write(length >>> 8);
         buffer.write(length);
      }
   }

   public final byte[] toByteArray()
   {
      return buffer.toByteArray();
   }
}
