/*
 * Stand-in for the newer support-v4 FileProvider, which no reachable registry serves. It serves the
 * files under the roots that its android.support.FILE_PROVIDER_PATHS meta-data names (cache-path
 * and files-path) as content://authority/name/relative-path URIs, read only.
 */
package android.support.v4.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves only cache-path and files-path roots and rereads the paths meta-data on each call, while
 * the library's FileProvider also takes root-path and the external roots.
 */
public class FileProvider extends ContentProvider {

	private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

	public static Uri getUriForFile(Context context, String authority, File file) {
		String path = file.getAbsolutePath();
		for (Map.Entry<String, File> root : readRoots(context, authority).entrySet()) {
			String rootPath = root.getValue().getAbsolutePath();
			if (path.startsWith(rootPath + "/")) {
				Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority)
						.appendPath(root.getKey());
				for (String segment : path.substring(rootPath.length() + 1).split("/"))
					builder.appendPath(segment);
				return builder.build();
			}
		}
		throw new IllegalArgumentException("Failed to find configured root that contains " + path);
	}

	private static Map<String, File> readRoots(Context context, String authority) {
		Map<String, File> roots = new HashMap<String, File>();
		PackageManager pm = context.getPackageManager();
		ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
		XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
		try {
			while (parser.next() != XmlResourceParser.END_DOCUMENT) {
				if (parser.getEventType() != XmlResourceParser.START_TAG)
					continue;
				File base = null;
				if ("cache-path".equals(parser.getName()))
					base = context.getCacheDir();
				else if ("files-path".equals(parser.getName()))
					base = context.getFilesDir();
				if (base != null) {
					String path = parser.getAttributeValue(null, "path");
					roots.put(parser.getAttributeValue(null, "name"), path == null ? base : new File(base, path));
				}
			}
		} catch (Exception e) {
			throw new IllegalArgumentException("Failed to parse " + META_DATA_FILE_PROVIDER_PATHS, e);
		}
		return roots;
	}

	private File fileForUri(Uri uri) throws FileNotFoundException {
		List<String> segments = uri.getPathSegments();
		File file = readRoots(getContext(), uri.getAuthority()).get(segments.get(0));
		if (file == null)
			throw new FileNotFoundException("Unable to find configured root for " + uri);
		for (String segment : segments.subList(1, segments.size()))
			file = new File(file, segment);
		return file;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode is ignored and files always open read only, whereas the library's FileProvider
		// opens them in the mode asked for.
		return ParcelFileDescriptor.open(fileForUri(uri), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		String mime = URLConnection.guessContentTypeFromName(uri.getLastPathSegment());
		return mime != null ? mime : "application/octet-stream";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Gives null, unlike the library, which returns a cursor with the display name and size.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("No external inserts");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external updates");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("No external deletes");
	}
}
