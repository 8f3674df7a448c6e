/*
 * Picks one text bundle and sets the default Locale to match it. The bundle is either a
 * resources*.properties file from the languages-package working directory or, as a fallback, the
 * resources_zh_CN bundle from the classpath. loadComponentLanguageTexts loads the bundle once,
 * sets the FontConfig base font, and then writes each entry into a static String field of a Swing
 * class by reflection. getText and getTexts read the same static bundle, so
 * loadComponentLanguageTexts must run before them.
 */
package com.hd.supermarket.common;

import com.hd.supermarket.config.FontConfig;
import com.hd.supermarket.util.Utils;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.UIManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @Description: 语言包管理
 */
public class LanguagesPackage {
	private static ResourceBundle resource;
	private static final String LANGUAGES_PACKAGE_DIRECTORY = "languages-package";
	private static Logger logger = LoggerFactory.getLogger(LanguagesPackage.class);

	private static void initialization(){
		// zh_CN is set first so that, when several files exist, names are matched against "zh_cn";
		// for example, resources_zh_CN.properties lowercased contains it.
		Locale.setDefault(new Locale("zh", "CN"));
		File packageDir = new File(LANGUAGES_PACKAGE_DIRECTORY);
		if (packageDir.isDirectory()){
			String[] packageList = packageDir.list();
			List<String> resources = Stream.of(packageList).filter(n -> n.startsWith("resources") && n.endsWith(".properties")).collect(Collectors.toList());
			// A single matching file is used whatever locale its name carries.
			if(resources.size()  == 1){
				loadResourceBundle(resources.get(0));
				return;
			} else if(resources.size()  > 1){
				String lan = Locale.getDefault().toString().toLowerCase();
				resources.stream().filter(n -> n.toLowerCase().contains(lan)).findFirst().ifPresent(LanguagesPackage::loadResourceBundle);
				// If no name contained the locale tag, resource is still null and control falls
				// through to the classpath bundle.
				if(resource != null){
					return;
				}
			}
		}
		loadChineseBundle();
	}

	private static void loadResourceBundle(String name){
		InputStream is = null;
		try {
			// The text between the first underscore and the last dot becomes the locale:
			// "resources_en_US.properties" gives "en_US" and Locale("en","US"), while
			// "resources_fr.properties" gives Locale("fr").
			String tag = name.substring(name.indexOf('_') + 1, name.lastIndexOf('.'));
			String[] tags = tag.split("_");
			Locale.setDefault(tags.length == 2 ? new Locale(tags[0], tags[1]) : new Locale(tags[0]));
			is = new FileInputStream(LANGUAGES_PACKAGE_DIRECTORY + File.separator + name);
			resource = new PropertyResourceBundle(is);
		} catch (Exception e) {
			// Any failure while parsing the name or reading the file falls back to the Chinese
			// classpath bundle.
			loadChineseBundle();
			UIManager.getDefaults().setDefaultLocale(Locale.CHINESE);
		} finally {
			// Runs whether or not loading succeeded.
			Utils.closeStream(is);
		}
	}

	private static void loadChineseBundle() {
		resource = ResourceBundle.getBundle("resources_zh_CN");
		Locale.setDefault(Locale.CHINESE);

	}

	public static void loadComponentLanguageTexts(){
			// Only the first call does any work; later calls return at once while a bundle is
			// loaded.
			if(resource == null){
				initialization();
				FontConfig.basicFontName = resource.containsKey("font.name") ? resource.getString("font.name") : "dialog";
				// A missing key keeps the current size; a non-integer value throws
				// NumberFormatException.
				FontConfig.basicFontSize = resource.containsKey("font.basicFontSize") ? Integer.parseInt(resource.getString("font.basicFontSize")) : FontConfig.basicFontSize;
				FontConfig.basicFont = new Font(FontConfig.basicFontName, Font.PLAIN, FontConfig.basicFontSize);
				FontConfig.update();
				String classPath = null;
				// Keys are grouped by the text before the first dot, so "MainFrame.title" goes to
				// group "MainFrame" and names field "title".
				Map<String, List<String>> classNames = resource.keySet().stream().collect(Collectors.groupingBy((k) -> k.substring(0, k.indexOf('.'))));
				for(String k : classNames.keySet()){
					try {
						switch (k){
							case "font":
							case "baidu":
							case "ReportPanel": break;
							default: {
								classPath = null;
								// A prefix that starts with J and ends in Button or Dialog maps to
								// the swing package; other prefixes map by suffix, and unmatched
								// ones are skipped.
								if(k.startsWith("J") && (k.endsWith("Button") || k.endsWith("Dialog"))){
									classPath = "com.hd.supermarket.swing." + k;
								} else if(k.endsWith("Dialog")){
									classPath = "com.hd.supermarket.view.dialog." + k;
								} else if(k.endsWith("Frame")){
									classPath = "com.hd.supermarket.view.frame." + k;
								} else if(k.endsWith("Panel")){
									classPath = "com.hd.supermarket.view.panel." + k;
								}
								if(Utils.isEmpty(classPath)){
									continue;
								}
								Class<?> clazz = Class.forName(classPath);
								for(String f : classNames.get(k)){
									String declaredFieldName = f.substring(f.indexOf('.') + 1);
									// getDeclaredField throws NoSuchFieldException rather than
									// returning null; the catch sits outside this loop, so the
									// remaining keys of that prefix are skipped.
									Field declaredField = clazz.getDeclaredField(declaredFieldName);
									if(declaredField == null){
										continue;
									}
									declaredField.setAccessible(true);
									// The null target means the field must be static, and its type
									// must accept a String.
									declaredField.set(null, resource.getString(f));
								}
							}
						}
					} catch (IllegalAccessException e) {
						logger.error(e.getMessage());
					} catch (NoSuchFieldException e) {
						logger.error(e.getMessage());
					} catch (ClassNotFoundException e) {
						logger.error(e.getMessage());
					}
				}
			}
	}

	public static String[] getTexts(String key){
		// The value is split on commas without trimming, so "a, b" gives "a" and " b".
		return resource.getString(key).split(",");
	}

	public static String getText(String key){
		// An absent key throws MissingResourceException; the two-argument overload returns a
		// default instead.
		String string = resource.getString(key);
		if(Utils.isNotEmpty(string)){
			return string.trim();
		}
		return "";
	}

	public static String getText(String key, String defaultValue){
		return resource.containsKey(key) ? resource.getString(key).trim() : defaultValue;
	}
}
