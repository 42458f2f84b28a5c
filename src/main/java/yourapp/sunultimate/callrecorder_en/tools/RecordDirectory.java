package yourapp.sunultimate.callrecorder_en.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/** The folder on the app's external storage that holds the recordings. */
public class RecordDirectory {
	/** Whether the storage is mounted and the folder can be written. */
	public final boolean isWritable;
	/** The folder's path, ending with a separator. */
	public final String rootPath;

	public RecordDirectory(Context context) {
		File root = context.getExternalFilesDir(null);
		isWritable = root != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& root.canWrite();
		rootPath = (root == null ? context.getFilesDir() : root).getPath() + File.separator;
	}

	/** The named folder below rootPath, created when missing. */
	public File getSubDirectory(String name) {
		File directory = new File(rootPath + name);
		directory.mkdirs();
		return directory;
	}

	/** Creates the named file in the named folder when it is missing. */
	public File createFile(String name, String subDirectory) throws IOException {
		File file = new File(getSubDirectory(subDirectory), name);
		file.createNewFile();
		return file;
	}
}
