/*
 * Factory contract that builds a CodeReader from a source string, a data buffer, width, height and
 * a hint map.
 */
package decode;

import java.util.Map;

import reader.CodeReader;

public interface ReaderFactory {
  CodeReader createReader(String src, DataBuffer buffer, int width, int height, Map hints);
}
