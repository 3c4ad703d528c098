/*
 * Plain holder of a file name and its size, returned by ItemStore.
 */
package app.history;

public class FileInfo {

	public String fileName;

	public long size;
}
