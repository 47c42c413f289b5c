/*
 * Redirects where the app finds its APK and native libraries, then loads a downloaded set of .so
 * files. load and clear swap the APK paths in ApplicationInfo; the first load remembers the
 * installed path so that clear can restore it. loadLibraries first puts the download folder at the
 * front of the class loader's native library search path, choosing a reflection strategy by API
 * level with fallbacks. It then loads libmain.so, then libunity.so, then the remaining libraries.
 * Each nested loader edits a different set of internal class loader fields.
 */
package my.alvinex.common.update.nativelib;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import my.alvinex.common.config.GameConfig;
import my.alvinex.common.device.CommonUtils;
import my.alvinex.common.device.Logger;

public class NativeLibLoader {
	/**
	 * Captured once, on the first load call, and never reset, so repeated loads still remember the
	 * installed path.
	 */
	private static String installedApkPath;

	/**
	 * Points the app back at its installed APK, undoing an earlier load.
	 */
	public static void clear(Context context) {
		// Before any load call the field is null and nothing changes.
		if (installedApkPath != null) {
			load(context, installedApkPath);
		}
	}

	/**
	 * Points the app's code and asset path at apkPath (the patched base APK), where the engine
	 * reads its data from.
	 */
	public static void load(Context context, String apkPath) {
		android.content.pm.ApplicationInfo info = context.getApplicationInfo();
		if (installedApkPath == null) {
			installedApkPath = info.sourceDir;
		}
		info.sourceDir = apkPath;
		info.publicSourceDir = apkPath;
		Logger.info("APK路径:" + apkPath);
	}


	/**
	 * Returns quietly when the class loader or the folder is missing. Reflection failures from the
	 * chosen loader reach the caller unless a fallback catches them. Entries in skippedLibs are
	 * matched as substrings of the lowercased file name, so they must be lowercase to take effect.
	 */
	public static void loadLibraries(Context context, String folderPath, ArrayList<String> skippedLibs) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
		ClassLoader classLoader = context.getClassLoader();
		if (classLoader == null) {
			Logger.warn("classLoader获取失败");
			return;
		}

		File nativeLibDir = new File(folderPath);  //创建对象
		if (!nativeLibDir.exists()) {
			Logger.warn("无法生成File对象，folderPath is " + folderPath);
			return;
		}

		SDKVersion:
		{
			int sdkVersion = Build.VERSION.SDK_INT;
			boolean isNMr1Preview = (sdkVersion == Build.VERSION_CODES.N_MR1 && Build.VERSION.PREVIEW_SDK_INT != 0);

			// API 26 and up, or a 7.1 preview build, try the List-only makePathElements first and
			// fall back to PathListLoaderV23, whose own failure reaches the caller.
			if (isNMr1Preview || sdkVersion > Build.VERSION_CODES.N_MR1) {
				try {
					PathListLoader.load(classLoader, nativeLibDir);
				} catch (Throwable e) {
					Logger.warn("V25加载So失败，尝试V23，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + e.getMessage());
					PathListLoaderV23.load(classLoader, nativeLibDir);
				}
				break SDKVersion;
			}

			// API 23 to 25 try the three-parameter variant first. If it throws, control falls
			// through to ArrayDirLoader, since these levels are above ICE_CREAM_SANDWICH.
			if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					try {
						PathListLoaderV23.load(classLoader, nativeLibDir);
						break SDKVersion;
					} catch (Throwable e) {
						Logger.warn("V23加载So失败，尝试V14，APILevel：" + Build.VERSION.SDK_INT + ",报错信息：" + e.getMessage());
					}
				}
				// Below API 14 the loader keeps a libPath string instead of a pathList.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					LibraryPathLoader.load(classLoader, nativeLibDir);
				} else {
					ArrayDirLoader.load(classLoader, nativeLibDir);
				}
			}
		}
		{
			// 加载libmain.so
			File[] files = nativeLibDir.listFiles();
			File file;
			// The listing is walked three times: libmain.so first, libunity.so second, everything
			// else last. Within a pass the order is whatever listFiles returns, which File does
			// not guarantee.
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (file != null && file.getName().contains("libmain.so")) {
					System.load(file.getAbsolutePath());
				}
			}

			// 加载libunity.so
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				if (file != null && file.getName().contains("libunity.so")) {
					System.load(file.getAbsolutePath());
				}
			}

			// 加载其他so
			for (int i = 0; i < files.length; i++) {
				file = files[i];
				boolean skipped = false;
				if (file != null && !file.getName().contains("libmain.so") && !file.getName().contains("libunity.so")) {
					// Names without .so are ignored. Names containing libmain.so or libunity.so
					// were already loaded in the first two passes.
					if (file.getName().contains(".so")) {
						for (int j = 0; j < skippedLibs.size(); j++) {
							if (file.getName().toLowerCase().contains(skippedLibs.get(j))) {
								skipped = true;
								break;
							}
						}

						if (!skipped) {
							// Records the scripting backend from file names: 1 for any name
							// containing mono, 2 for libil2cpp. A later match overwrites an
							// earlier one.
							if (file.getName().toLowerCase().contains("mono")) {
								GameConfig.scriptingBackend = 1;
							} else if (file.getName().toLowerCase().contains("libil2cpp")) {
								GameConfig.scriptingBackend = 2;
							}
							System.load(file.getAbsolutePath());
						}
					}
				}
			}
		}
	}

	private static final class PathListLoader {

		/**
		 * Moves nativeLibDir to the front of nativeLibraryDirectories, first removing any earlier
		 * copy so it appears only once. It then rebuilds nativeLibraryPathElements from the app
		 * and system directories, since the search goes through those elements. Example: [A, N]
		 * becomes [N, A], and the elements are made for [N, A, S].
		 */
		private static void load(ClassLoader classLoader, File nativeLibDir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
			Field pathListField = CommonUtils.findFieldInObject(classLoader, "pathList");
			Object dexPathList = pathListField.get(classLoader);
			List<File> nativeLibraryDirectories = (List<File>) CommonUtils.findFieldInObject(dexPathList, "nativeLibraryDirectories").get(dexPathList);
			if (nativeLibraryDirectories == null) {
				nativeLibraryDirectories = new ArrayList<>(2);
			}

			for (Iterator<File> libDirIt = nativeLibraryDirectories.iterator(); libDirIt.hasNext(); ) {
				File libDir = libDirIt.next();
				// File.equals compares path names, so the same folder written in another form does
				// not count as a duplicate.
				if (nativeLibDir.equals(libDir)) {
					libDirIt.remove();
					break;
				}
			}
			nativeLibraryDirectories.add(0, nativeLibDir);

			List<File> systemNativeLibraryDirectories = (List<File>) CommonUtils.findFieldInObject(dexPathList, "systemNativeLibraryDirectories").get(dexPathList);
			if (systemNativeLibraryDirectories == null) {
				systemNativeLibraryDirectories = new ArrayList<>(2);
			}

			List<File> allNativeLibraryDirectories = new ArrayList<>(nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
			allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
			allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);

			// This overload takes only the directory list.
			Method makePathElements = CommonUtils.findMethodInObject(dexPathList, "makePathElements", List.class);
			Object[] elements = (Object[]) makePathElements.invoke(dexPathList, allNativeLibraryDirectories);
			Field nativeLibraryPathElementsField = CommonUtils.findFieldInObject(dexPathList, "nativeLibraryPathElements");
			nativeLibraryPathElementsField.set(dexPathList, elements);
		}
	}

	private static final class PathListLoaderV23 {

		/**
		 * Same steps as PathListLoader, but with the three-parameter makePathElements.
		 */
		private static void load(ClassLoader classLoader, File nativeLibDir) throws IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException {
			Field pathListField = CommonUtils.findFieldInObject(classLoader, "pathList");
			Object dexPathList = pathListField.get(classLoader);
			List<File> nativeLibraryDirectories = (List<File>) CommonUtils.findFieldInObject(dexPathList, "nativeLibraryDirectories").get(dexPathList);
			if (nativeLibraryDirectories == null) {
				nativeLibraryDirectories = new ArrayList<>(2);
			}

			for (Iterator<File> libDirIt = nativeLibraryDirectories.iterator(); libDirIt.hasNext(); ) {
				File libDir = libDirIt.next();
				if (nativeLibDir.equals(libDir)) {
					libDirIt.remove();
					break;
				}
			}
			nativeLibraryDirectories.add(0, nativeLibDir);

			List<File> systemNativeLibraryDirectories = (List<File>) CommonUtils.findFieldInObject(dexPathList, "systemNativeLibraryDirectories").get(dexPathList);
			if (systemNativeLibraryDirectories == null) {
				systemNativeLibraryDirectories = new ArrayList<>(2);
			}

			List<File> allNativeLibraryDirectories = new ArrayList<>(nativeLibraryDirectories.size() + systemNativeLibraryDirectories.size() + 1);
			allNativeLibraryDirectories.addAll(nativeLibraryDirectories);
			allNativeLibraryDirectories.addAll(systemNativeLibraryDirectories);

			Method makePathElements = CommonUtils.findMethodInObject(dexPathList, "makePathElements", List.class, File.class, List.class);
			// null and a new list fill the extra File and List parameters; anything the method
			// adds to that list is dropped.
			Object[] elements = (Object[]) makePathElements.invoke(dexPathList, allNativeLibraryDirectories, null, new ArrayList<>());
			Field nativeLibraryPathElementsField = CommonUtils.findFieldInObject(dexPathList, "nativeLibraryPathElements");

			nativeLibraryPathElementsField.set(dexPathList, elements);
		}
	}

	private static final class LibraryPathLoader {

		/**
		 * Rewrites the colon-separated libPath with path first and any old copy of it removed,
		 * then does the same for the libraryPathElements list. Example: /s/lib:/d/lib with path
		 * /d/lib becomes /d/lib:/s/lib.
		 */
		private static void load(ClassLoader classLoader, File nativeLibDir) throws IllegalAccessException, NoSuchFieldException {
			String path = nativeLibDir.getPath();
			Field pathField = CommonUtils.findFieldInObject(classLoader, "libPath");
			String origLibPath = pathField.get(classLoader).toString();
			String[] libPaths = origLibPath.split(":");

			StringBuilder sb = new StringBuilder(path);
			for (String libPath : libPaths) {
				// An empty libPath splits into one empty string, which is still added after a
				// colon.
				if (libPath != null && !path.equals(libPath)) {
					sb.append(':').append(libPath);
				}
			}
			pathField.set(classLoader, sb.toString());

			Field libraryPathElementsField = CommonUtils.findFieldInObject(classLoader, "libraryPathElements");
			List<String> libraryPathElements = (List<String>) libraryPathElementsField.get(classLoader);
			for (Iterator<String> libDirIt = libraryPathElements.iterator(); libDirIt.hasNext(); ) {
				String libDir = libDirIt.next();
				if (path.equals(libDir)) {
					libDirIt.remove();
					break;
				}
			}
			libraryPathElements.add(0, path);
			libraryPathElementsField.set(classLoader, libraryPathElements);
		}
	}

	private static final class ArrayDirLoader {

		/**
		 * Works on the array form of nativeLibraryDirectories. It builds a new array with
		 * nativeLibDir first and the other entries after it in their old order, so [A, N, B]
		 * becomes [N, A, B].
		 */
		private static void load(ClassLoader classLoader, File nativeLibDir) throws IllegalAccessException, NoSuchFieldException {
			Field pathListField = CommonUtils.findFieldInObject(classLoader, "pathList");
			Object dexPathList = pathListField.get(classLoader);
			Field nativeLibraryDirectoriesField = CommonUtils.findFieldInObject(dexPathList, "nativeLibraryDirectories");
			File[] origDexLibDirs = (File[]) nativeLibraryDirectoriesField.get(dexPathList);
			List<File> libDirList = new ArrayList<>(origDexLibDirs.length + 1);
			libDirList.add(nativeLibDir);
			for (File origLibDir : origDexLibDirs) {
				if (!nativeLibDir.equals(origLibDir)) {
					libDirList.add(origLibDir);
				}
			}
			nativeLibraryDirectoriesField.set(dexPathList, libDirList.toArray(new File[0]));
		}
	}
}
