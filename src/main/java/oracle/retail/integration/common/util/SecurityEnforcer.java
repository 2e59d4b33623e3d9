package oracle.retail.integration.common.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides methods to Prevent Cross Site Scripting and Polyglot
 * attacks.
 */
public final class SecurityEnforcer {

	/** list of predefined file extentions. */
	private static final List<String> fileExt = Arrays.asList(new String[] {
			"xml", "log", "properties", "jar", "war", "rar", "ear", "sso",
			"jsp", "zip", "java", "sql", "sh", "xsd", "wsdl", "MF", "mf", "db",
			"js", "gif", "tif", "jpeg", "bmp", "css", "xmi", "tld", "vm",
			"conf", "xhtml", "html", "csv" });

	/** regex to validate for double dots. */
	private static final Pattern dotDotPattern = Pattern.compile("(\\.\\.)");

	/** regex to determine file extentions. */
	private static final Pattern fileExtPattern = Pattern
			.compile("[^\\.][-a-zA-Z0-9]+$");

	/** regex to find characters not allowed in a version number. */
	private static final Pattern invalidVersionNumberPattern = Pattern
			.compile("(\\.\\.)|(/)|(\\\\)");

	/** directory path flag. */
	private static boolean isDirectory = false;

	/** default number of back-dirs allowed in file path. */
	private static final int defaultAllowedNoOfDirCnt = 3;

	/**
	 * Empty Constructor
	 */
	private SecurityEnforcer() {
	}

	/**
	 * Applies security constraints for file path.
	 * 
	 * @param filePath  path of the file
	 * @return validated file path
	 */
	public static String applySecurityConstraintsForFilePath(String filePath) {

		checkForSpecialCharacters(filePath, defaultAllowedNoOfDirCnt);

		if (filePath != null && filePath.indexOf(".") != -1) {

			// fetch the extension of the file to avoid file injection.
			Matcher fileExtMatcher = fileExtPattern.matcher(filePath);
			if (fileExtMatcher.find()) {
				String localFileExt = fileExtMatcher.group();
				if (!localFileExt.startsWith("/")
						&& !fileExt.contains(localFileExt)) {
					throw new SecurityException("File extentions allowed are "
							+ fileExt + ". Input passed is filePath("
							+ filePath + ").");
				}
			}
		}
		return filePath;
	}

	/**
	 * Applies security constraints for version number
	 * 
	 * @param versionNumber version number
	 * @return validated version number
	 */
	public static String applySecurityConstraintsForVersionNumber(
			String versionNumber) {

		if (versionNumber != null) {

			Matcher fileExtMatcher = invalidVersionNumberPattern
					.matcher(versionNumber);
			if (fileExtMatcher.find()) {

				throw new SecurityException(
						"Invalid characters in Version Number: "+versionNumber);

			}

		}
		return versionNumber;
	}

	/**
	 * Applies security constraints for dir path.
	 * 
	 * @param dirPath directory path
	 * @return validated directory path
	 */
	public static String applySecurityConstraintsForDirPath(String dirPath) {
		checkForSpecialCharacters(dirPath, defaultAllowedNoOfDirCnt);
		return dirPath;
	}
	
	/**
	 * Applies security constraints for dir path.
	 * 
	 * @param dirPath directory path
	 * @param allowedNoOfDirCnt number of back-dirs allowed in the path
	 * @return validated directory path
	 */
	public static String applySecurityConstraintsForFilePath(String dirPath,int allowedNoOfDirCnt) {
		checkForSpecialCharacters(dirPath, allowedNoOfDirCnt);
		return dirPath;
	}	

	/**
	 * Validate for vulnerable characters in the path.
	 * 
	 * @param path path to be checked
	 * @param allowedNoOfDirCnt number of back-dirs allowed in the path
	 * @throws SecurityException when too many back-dirs or special
	 *             characters are found
	 */
	private static void checkForSpecialCharacters(String path, int allowedNoOfDirCnt) {
		if (path != null) {
			Matcher dotDotMatcher = dotDotPattern.matcher(path);
			int found = 0;
			while (dotDotMatcher.find()) {
				found++;
			}

			// Check if we have more than allowed dots in a file/dir path.
			if (found > allowedNoOfDirCnt) {
				throw new SecurityException(
						"A path cannot have more than three back-dir(..) . Input passed is path("
								+ path + ").");
			}

			// replace back slash with forward slash since both are valid
			// seperators in a windows/unix dir path
			String modifiedPath = path.replaceAll("\\\\", "/");
			// check for other special characters
			if (!modifiedPath
					.matches("^([.:/_\\-a-zA-Z0-9!#])*$")) {
				throw new SecurityException(
						"A path cannot contain any special characters. Only characters allowerd are a-z A-Z 0-9 . : / - _ and ..  . Input passed is directory path("
								+ modifiedPath + ").");
			}
		}
	}

	/**
	 * Applies security constraints for xss
	 * 
	 * @param xssVulnerableValue - value that is be sanitized against
	 *            cross-site scripting
	 * @return validated xssVulnerableValue
	 */
	public static String applySecurityConstraintsForXss(
			String xssVulnerableValue) {
		return applySecurityConstraintsForXss(xssVulnerableValue,
				Collections.EMPTY_LIST);
	}

	/**
	 * Applies security constraints for xss
	 * 
	 * @param xssVulnerableValue - value that is be sanitized against cross-site
	 *            scripting
	 * @param doNotEncodeCharacterList list of characters that should not be
	 *            encoded from the replace list
	 * @return validated xssVulnerableValue
	 * @throws NullPointerException when doNotEncodeCharacterList is null
	 */
	public static String applySecurityConstraintsForXss(
			String xssVulnerableValue, List<String> doNotEncodeCharacterList) {
		String validatedXssVulnerableValue = xssVulnerableValue;
		if (doNotEncodeCharacterList == null) {
			throw new NullPointerException(
					"Do not encode character list cannot be null.");
		}
		if (null != validatedXssVulnerableValue) {

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("&") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("&", "&amp;");

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("<") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("<", "&lt;");

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains(">") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll(">", "&gt;");

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("\"") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("\"", "&quot;");

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("'") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("'", "&#x27;");

			validatedXssVulnerableValue = removePatternRecursively(
					validatedXssVulnerableValue, "eval\\((.*)\\)");

			validatedXssVulnerableValue = validatedXssVulnerableValue
					.replaceAll("[\\\"\\'][\\s]*((?i)javascript):(.*)[\\\"\\']",
							"\"\"");

			validatedXssVulnerableValue = removePatternRecursively(
					validatedXssVulnerableValue, "((?i)script)");

			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("=") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("=", "&#x3D;");
			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("(") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("\\(", "&#x28;");
			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains(")") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("\\)", "&#x29;");
			validatedXssVulnerableValue = doNotEncodeCharacterList
					.contains("`") ? validatedXssVulnerableValue
					: validatedXssVulnerableValue.replaceAll("`", "&#x60;");
		}
		return validatedXssVulnerableValue;
	}

	/**
	 * recursively remove the given pattern
	 * 
	 * @param xssVulnerableValue xss vulnerable string
	 * @param pattern pattern to remove
	 * @return string with every occurrence of the pattern removed
	 */
	private static String removePatternRecursively(String xssVulnerableValue,
			String pattern) {
		String validatedXssVulnerableValue = xssVulnerableValue;
		validatedXssVulnerableValue = validatedXssVulnerableValue.replaceAll(
				pattern, "");

		if (!xssVulnerableValue.equals(validatedXssVulnerableValue)) {
			validatedXssVulnerableValue = removePatternRecursively(
					validatedXssVulnerableValue, pattern);
		}
		return validatedXssVulnerableValue;
	}
	/**
	 * Applies security constraints for not a real issue.<br/>
	 * The value is returned unchanged. <br/>
	 * @param validataionNotReallyNeeded  that should not be validated for security.
	 * @return identical value
	 */
	public static Object applySecurityConstraintsForNotARealIssue(Object validataionNotReallyNeeded) {
		return validataionNotReallyNeeded;
	}

	/**
	 * Applies security constraints for xpath
	 * 
	 * @param xPathVulnerableValue path not yet sanitized
	 * 
	 * @return sanitized xPath path.
	 * @throws SecurityException when special character found in xpath that
	 *         makes it unsafe to use.
	 */
	public static String applySecurityConstraintsForXpath(
			final String xPathVulnerableValue) {

		if (xPathVulnerableValue != null) {
			if (!xPathVulnerableValue.matches("^([./_\\-a-zA-Z0-9!])*$")) {
				throw new SecurityException(
						"A xPath query cannot contain few restricted special characters. Only characters allowerd are a-z A-Z 0-9 . / - _  . Input passed is driectory path("
								+ xPathVulnerableValue + ").");

			}
		}
		return xPathVulnerableValue;
	}

	/**
	 * Applies security constraints for SQL Injection
	 * 
	 * @param sqlInjectionVulnerableValue sql value that is to be sanitized
	 *            against SQL injection.
	 * @throws SecurityException when restricted keywords are found in the
	 *             value.
	 * 
	 * @return sqlInjectionVulnerableValue
	 */
	public static String applySecurityConstraintsForSQLInjection(
			final String sqlInjectionVulnerableValue) {
		final String[] restrictedKeywords = { "create", "alter", "drop",
				"truncate", "comment", "rename", "select", "insert", "update",
				"delete", "merge", "call", "union", "intersect", "or", "and",
				"where", "order", "group", "asc", "desc", "exists", "having",
				"from", "grant", "revoke", "commit", "savepoint", "rollback",
				"as" };
		if (sqlInjectionVulnerableValue != null) {

			List<String> vulnerableValueWordList = Arrays
					.asList(sqlInjectionVulnerableValue.toLowerCase()
							.split("[\\s()'\";]+"));

			for (int i = 0; i < restrictedKeywords.length; i++) {
				if (vulnerableValueWordList.contains(restrictedKeywords[i])) {
					throw new SecurityException(
							"A SQL query cannot contain few restricted keywords/special characters such as "
									+ restrictedKeywords[i] + " ."
									+ "Input passed is "
									+ sqlInjectionVulnerableValue);
				}
			}

		}
		return sqlInjectionVulnerableValue;
	}

	/**
	 * Applies security constraints for vulnerableValue
	 * 
	 * @param vulnerableValue value to be checked
	 * 
	 * @throws SecurityException when space is found in vulnerableValue
	 * @return vulnerableValue
	 */
	public static String applySecurityConstraintsForDontAllowSpace(
			final String vulnerableValue) {
		if (vulnerableValue != null) {
			if (vulnerableValue.contains(" ")) {
				throw new SecurityException("Input can't contain space. Input passed is "+vulnerableValue);
			}
		}
		return vulnerableValue;
	}
}
