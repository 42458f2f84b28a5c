/*
 * Stand-in for the support library's FileProvider: a content provider that lets other apps read
 * the app's files through content:// URIs. The roots come from the provider's
 * "android.support.FILE_PROVIDER_PATHS" meta-data, an XML resource of <external-files-path> and
 * <files-path> entries, each with a name and a path below that root.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FileProvider extends ContentProvider {

	/** The content URI of the file for the provider of this authority. */
	public static Uri a(Context context, String authority, File file) {
		try {
			String path = file.getCanonicalPath();
			for (Map.Entry<String, File> root : roots(context, authority).entrySet()) {
				String rootPath = root.getValue().getCanonicalPath();
				if (path.startsWith(rootPath + File.separator)) {
					return Uri.parse("content://" + authority + "/" + root.getKey() + "/"
							+ Uri.encode(path.substring(rootPath.length() + 1), "/"));
				}
			}
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		}
		throw new IllegalArgumentException("No root holds " + file);
	}

	private static Map<String, File> roots(Context context, String authority) throws IOException {
		ProviderInfo info = context.getPackageManager().resolveContentProvider(authority, PackageManager.GET_META_DATA);
		Map<String, File> roots = new LinkedHashMap<>();
		try (XmlResourceParser parser = info.loadXmlMetaData(context.getPackageManager(), "android.support.FILE_PROVIDER_PATHS")) {
			for (int event = parser.next(); event != XmlResourceParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlResourceParser.START_TAG) {
					continue;
				}
				File base = "external-files-path".equals(parser.getName()) ? context.getExternalFilesDir(null)
						: "files-path".equals(parser.getName()) ? context.getFilesDir() : null;
				String path = parser.getAttributeValue(null, "path");
				if (base != null) {
					roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
				}
			}
		} catch (org.xmlpull.v1.XmlPullParserException e) {
			throw new IOException(e);
		}
		return roots;
	}

	private File fileFor(Uri uri) throws FileNotFoundException {
		try {
			List<String> segments = uri.getPathSegments();
			File root = roots(getContext(), uri.getAuthority()).get(segments.get(0));
			File file = new File(root, TextUtils.join(File.separator, segments.subList(1, segments.size()))).getCanonicalFile();
			if (root == null || !file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
				throw new FileNotFoundException(uri.toString());
			}
			return file;
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		File file;
		try {
			file = fileFor(uri);
		} catch (FileNotFoundException e) {
			return null;
		}
		MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE });
		cursor.addRow(new Object[] { file.getName(), file.length() });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		String name = uri.getLastPathSegment();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
		return type == null ? "application/octet-stream" : type;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(fileFor(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("read only");
	}
}
