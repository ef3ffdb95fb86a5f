/*
 * Loads configuration text, either from a file on disk that overrides the default or from a
 * bundled classpath resource under "conf/". The static override reader returns null when no file
 * exists at the given path, which lets a caller fall back to getDefaultInputContent.
 */
package com.zoho.dbanalyzer.config.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class InputReader {

  private static final Logger LOGGER = Logger.getLogger(InputReader.class.getName());

  /**
   * Reads the whole file in one call and logs its name; only a missing path yields null, so an
   * empty file gives an empty string.
   */
  public static String getOverriddenInputContent(String fileLocation) throws IOException {
    File file = new File(fileLocation);
    if (file.exists()) {
      LOGGER.log(Level.INFO, "Overridden input file loaded for {0}", file.getName());
      return new String(Files.readAllBytes(file.toPath()));
    }
    return null;
  }

  /**
   * Joins the resource's lines with "\n", so the result has no trailing newline and any Windows
   * line endings become "\n".
   */
  public String getDefaultInputContent(String filename) throws Exception {
    try (InputStream inputStream = this.getClass().getClassLoader().getResourceAsStream("conf/" + filename); BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
      return bufferedReader.lines().collect(Collectors.joining("\n"));
    }
  }
}
