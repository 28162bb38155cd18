package com.zalberio.rf.grid;

/**
 * Something kept in a file, opened by name and closed when done with.
 */
public interface Persistent
{
  /**
   * Opens the named file.
   * @param directory String folder of the file, or null when name is the whole path
   * @param name String
   * @throws GridException if the file cannot be opened or is not of the expected kind
   */
  void open( String directory, String name ) throws GridException;

  /**
   * Closes the file.
   * @throws GridException
   */
  void close() throws GridException;
}
