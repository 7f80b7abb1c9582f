/*
 * Writes a header and rows to a UTF-8 CSV file, creating parent folders, always starting with a
 * byte order mark and ending every line with CRLF; writeLine decides per field whether to quote
 * it.
 */
package com.veldanex.server.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * CSV 导出（RFC 4180 引号规则，UTF-8 带 BOM 以便 Excel 识别中文）。
 */
public class CSVExportUtil {

	public static void export(String[] head, List<String[]> rows, String filePath) throws IOException {
		File file = new File(filePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// FileOutputStream replaces any existing file; try-with-resources closes it even if a
		// write fails.
		try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
			w.write('\uFEFF');
			if (head != null) {
				writeLine(w, head);
			}
			if (rows != null) {
				for (String[] row : rows) {
					writeLine(w, row);
				}
			}
		}
	}

	private static void writeLine(Writer w, String[] fields) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0) {
				sb.append(',');
			}
			String f = fields[i] == null ? "" : fields[i];
			// Quoting applies to a field with a comma, quote, CR or LF, or a leading or trailing
			// space; inner quotes are doubled, so a"b is written as "a""b".
			if (f.indexOf(',') >= 0 || f.indexOf('"') >= 0 || f.indexOf('\n') >= 0 || f.indexOf('\r') >= 0
					|| (!f.isEmpty() && (f.charAt(0) == ' ' || f.charAt(f.length() - 1) == ' '))) {
				sb.append('"').append(f.replace("\"", "\"\"")).append('"');
			} else {
				sb.append(f);
			}
		}
		w.write(sb.append("\r\n").toString());
	}
}
