// Stand-in for the Google Drive v3 and Google Sheets v4 REST APIs, which can't be reached here.
// Serves spreadsheets from the local .xlsx files under a root folder: a Drive folder id is a folder
// path relative to the root (e.g. "tests"), a spreadsheet id an .xlsx path (e.g. "tests/login.xlsx").
// Handles files.list, spreadsheets.get, values.get, values.update and values.batchUpdate.
// Usage: java -cp "$(cat target/cp.txt)" stubs/GoogleSheetsStub.java <rootFolder> <port>

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.GZIPInputStream;

import org.apache.poi.ss.usermodel.*;
import org.apache.poi.ss.util.*;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import static java.nio.charset.StandardCharsets.UTF_8;

public class GoogleSheetsStub {
    private static final Gson GSON = new Gson();
    // spreadsheet id, then a range to get or update (a range holds no '/', as sheet names can't), or the batch update
    private static final Pattern SPREADSHEET = Pattern.compile("/v4/spreadsheets/(.+?)(?:/values/([^/]+)|/values(:batchUpdate))?");
    private static final Pattern RANGE = Pattern.compile("(?:'((?:[^']|'')*)'|([^'!]*))(?:!(.*))?");
    private static final Pattern CELLS = Pattern.compile("([A-Za-z]{0,3})(\\d*)(:([A-Za-z]{0,3})(\\d*))?");
    private static final int MAX = Integer.MAX_VALUE;
    private static final DataFormatter FORMAT = new DataFormatter(Locale.US);
    private static Path root;

    static class ApiError extends RuntimeException {  // an error answered in the Google style
        final int code;
        ApiError(int code, String message) { super(message); this.code = code; }
    }

    record Update(String range, List<List<Object>> values) {}  // request bodies of values.update and values.batchUpdate
    record BatchRequest(String valueInputOption, List<Update> data) {}
    // a sheet title and its cells {first row, first col, last row, last col}, zero-based, MAX where open
    record Range(String title, int[] box) {}

    public static void main(String[] args) throws IOException {
        root = Paths.get(args[0]).toAbsolutePath().normalize();
        FORMAT.setUseCachedValuesForFormulaCells(true);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[1])), 0);
        server.createContext("/", GoogleSheetsStub::handle);
        server.start();
        System.out.println("Serving " + root + " on http://127.0.0.1:" + args[1] + "/");
    }

    static synchronized void handle(HttpExchange exchange) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        int code = 200;
        JsonObject answer;
        boolean gzip = "gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"));  // as the client library sends
        try (InputStream in = gzip ? new GZIPInputStream(exchange.getRequestBody()) : exchange.getRequestBody()) {
            answer = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), new String(in.readAllBytes(), UTF_8));
        } catch (Exception e) {
            ApiError error = e instanceof ApiError ? (ApiError) e
                    : e instanceof JsonParseException ? new ApiError(400, "Invalid JSON payload received. " + e.getMessage()) : new ApiError(500, e.toString());
            code = error.code;
            answer = json("error", json("code", code, "message", error.getMessage(), "status", code == 400 ? "INVALID_ARGUMENT" : code == 404 ? "NOT_FOUND" : "INTERNAL"));
        }
        byte[] bytes = answer.toString().getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(code, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Requests are answered without any authorization check, whereas Google's APIs refuse calls
     * that lack valid credentials.
     */
    static JsonObject route(String method, String path, String query, String body) throws IOException {
        Matcher m = SPREADSHEET.matcher(path);
        boolean sheets = m.matches();
        if (method.equals("GET") && path.equals("/drive/v3/files")) {
            return listFiles(param(query, "q"));
        } else if (sheets && method.equals("GET") && m.group(3) == null) {
            return m.group(2) == null ? spreadsheet(m.group(1)) : getValues(m.group(1), m.group(2));
        } else if (sheets && method.equals("PUT") && m.group(2) != null) {
            List<Update> data = List.of(new Update(m.group(2), parse(body, Update.class).values()));
            return batchUpdate(m.group(1), param(query, "valueInputOption"), data).getAsJsonArray("responses").get(0).getAsJsonObject();
        } else if (sheets && method.equals("POST") && m.group(3) != null) {
            BatchRequest request = parse(body, BatchRequest.class);
            return batchUpdate(m.group(1), request.valueInputOption(), request.data());
        }
        throw new ApiError(404, "Method not found: " + method + " " + path);
    }

    // the .xlsx files directly in the folder named first in q ("'<folderId>' in parents and ...")
    static JsonObject listFiles(String q) throws IOException {
        // Only the first quoted string in q counts and is taken as the parent folder; the rest of
        // the query is ignored, while Drive evaluates the whole query. All matches come back in
        // one answer holding just id and name, whereas Drive pages its results and by default also
        // gives kind and mimeType.
        Matcher folder = Pattern.compile("'([^']*)'").matcher(q == null ? "" : q);
        if (!folder.find()) {
            throw new ApiError(400, "Invalid Value: q names no parent folder");
        }
        try (Stream<Path> list = Files.list(resolve(folder.group(1), true))) {
            return json("files", list.filter(GoogleSheetsStub::isXlsx).sorted()
                    .map(file -> json("id", root.relativize(file).toString().replace('\\', '/'), "name", title(file))).collect(Collectors.toList()));
        }
    }

    static JsonObject spreadsheet(String id) throws IOException {
        Path file = resolve(id, false);
        try (XSSFWorkbook workbook = load(file)) {
            // sheetId here is simply the sheet's position, and properties hold only id, index and
            // title; Google gives each sheet its own id that stays when sheets move, and it
            // returns grid properties and more.
            List<JsonObject> sheets = IntStream.range(0, workbook.getNumberOfSheets())
                    .mapToObj(i -> json("properties", json("sheetId", i, "index", i, "title", workbook.getSheetName(i)))).collect(Collectors.toList());
            return json("spreadsheetId", id, "properties", json("title", title(file)), "sheets", sheets);
        }
    }

    // cell texts as shown, rows without their trailing empty cells, no trailing empty rows
    static JsonObject getValues(String id, String text) throws IOException {
        Range range = range(text, false);
        int[] box = range.box();
        List<List<String>> rows = new ArrayList<>();
        int width = 0;
        int used = 0;
        try (XSSFWorkbook workbook = load(resolve(id, false))) {
            Sheet sheet = sheet(workbook, range.title());
            for (int r = box[0]; r <= Math.min(box[2], sheet.getLastRowNum()); r++) {
                Row row = sheet.getRow(r);
                List<String> line = new ArrayList<>();
                int filled = 0;
                for (int c = box[1]; row != null && c <= Math.min(box[3], row.getLastCellNum() - 1); c++) {
                    line.add(row.getCell(c) == null ? "" : FORMAT.formatCellValue(row.getCell(c)));
                    filled = line.get(line.size() - 1).isEmpty() ? filled : line.size();
                }
                rows.add(line.subList(0, filled));
                width = Math.max(width, filled);
                used = filled > 0 ? rows.size() : used;
            }
        }
        String a1 = a1(range.title(), box, box[2] == MAX ? box[0] + Math.max(used, 1) - 1 : box[2], box[3] == MAX ? box[1] + Math.max(width, 1) - 1 : box[3]);
        return json("range", a1, "majorDimension", "ROWS", "values", used == 0 ? null : rows.subList(0, used));
    }

    // writes each {range, values} from the range's top-left cell (null skips a cell, "" blanks it), then saves once
    static JsonObject batchUpdate(String id, String inputOption, List<Update> updates) throws IOException {
        Path file = resolve(id, false);
        if (inputOption == null) {
            throw new ApiError(400, "'valueInputOption' is required but not specified");
        }
        List<JsonObject> responses = new ArrayList<>();
        int total = 0;
        try (XSSFWorkbook workbook = load(file)) {
            for (Update update : updates == null ? List.<Update>of() : updates) {
                Range range = range(update.range() == null ? "" : update.range(), true);  // a single cell to write from is open
                int[] box = range.box();
                Sheet sheet = sheet(workbook, range.title());
                List<List<Object>> rows = update.values() == null ? List.of() : update.values();
                int width = 0;
                int cells = 0;
                for (int r = 0; r < rows.size(); r++) {
                    List<Object> line = rows.get(r);
                    width = Math.max(width, line.size());
                    for (int c = 0; c < line.size(); c++) {
                        if (box[0] + r > box[2] || box[1] + c > box[3]) {
                            throw new ApiError(400, "Requested writing within range [" + update.range() + "], but tried writing to " + new CellReference(box[0] + r, box[1] + c).formatAsString());
                        } else if (line.get(c) != null) {
                            setCell(CellUtil.getCell(CellUtil.getRow(box[0] + r, sheet), box[1] + c), line.get(c));
                            cells++;
                        }
                    }
                }
                String a1 = a1(range.title(), box, box[0] + Math.max(rows.size(), 1) - 1, box[1] + Math.max(width, 1) - 1);
                responses.add(json("spreadsheetId", id, "updatedRange", a1, "updatedRows", rows.size(), "updatedColumns", width, "updatedCells", cells));
                total += cells;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();  // built in memory first, so a failure leaves no half file
            workbook.write(out);
            Files.write(file, out.toByteArray());
        }
        return json("spreadsheetId", id, "totalUpdatedCells", total, "responses", responses);
    }

    static void setCell(Cell cell, Object value) {
        cell.setBlank();
        if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (!value.toString().isEmpty()) {
            cell.setCellValue(value.toString());
        }
    }

    // the title and cells of "'It''s'!A1:B2", "Sheet1!B2", "'Sheet 1'" (a whole sheet, from A1), "Sheet1!A:B" or "Sheet1!5:5"
    static Range range(String text, boolean writing) {
        Matcher m = RANGE.matcher(text);
        Matcher cells = CELLS.matcher(m.matches() && m.group(3) != null ? m.group(3) : "A1:");
        if (!m.matches() || !cells.matches() || (cells.group(1) + cells.group(2)).isEmpty() || Pattern.compile("(^|\\D)0+(\\D|$)").matcher(cells.group()).find()) {
            throw new ApiError(400, "Unable to parse range: " + text);
        }
        String title = m.group(1) == null ? m.group(2) : m.group(1).replace("''", "'");
        int row = at(cells.group(2), 0);
        int col = at(cells.group(1), 0);
        if (cells.group(3) != null) {
            return new Range(title, new int[] {row, col, at(cells.group(5), MAX), at(cells.group(4), MAX)});
        }
        return new Range(title, writing ? new int[] {row, col, MAX, MAX} : new int[] {row, col, row, col});
    }

    // a zero-based row of "5" or column of "BZ"; open when empty
    static int at(String part, int open) {
        return part.isEmpty() ? open : part.matches("\\d+") ? Integer.parseInt(part) - 1 : CellReference.convertColStringToIndex(part.toUpperCase());
    }

    static String a1(String title, int[] box, int lastRow, int lastCol) {
        return "'" + title.replace("'", "''") + "'!" + new CellReference(box[0], box[1]).formatAsString() + ":" + new CellReference(lastRow, lastCol).formatAsString();
    }

    static Sheet sheet(XSSFWorkbook workbook, String title) {
        return Optional.ofNullable(workbook.getSheet(title)).orElseThrow(() -> new ApiError(404, "Sheet not found: " + title));
    }

    static Path resolve(String id, boolean folder) {
        Path path = root.resolve(id).normalize();
        if (!path.startsWith(root) || !(folder ? Files.isDirectory(path) : isXlsx(path))) {
            throw new ApiError(404, (folder ? "Folder" : "Spreadsheet") + " not found: " + id);
        }
        return path;
    }

    static boolean isXlsx(Path path) { return Files.isRegularFile(path) && path.toString().endsWith(".xlsx") && !path.getFileName().toString().startsWith("~$"); }

    static String title(Path file) { return file.getFileName().toString().replaceFirst("\\.xlsx$", ""); }

    static XSSFWorkbook load(Path file) throws IOException { return new XSSFWorkbook(new ByteArrayInputStream(Files.readAllBytes(file))); }

    static <T> T parse(String body, Class<T> type) {
        return Optional.ofNullable(GSON.fromJson(body, type)).orElseThrow(() -> new ApiError(400, "Invalid JSON payload received. Empty body"));
    }

    static String param(String query, String name) {
        Matcher m = Pattern.compile("(?:^|&)" + name + "=([^&]*)").matcher(query == null ? "" : query);
        return m.find() ? URLDecoder.decode(m.group(1), UTF_8) : null;
    }

    // a JSON object of key, value pairs; null values are left out
    static JsonObject json(Object... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                object.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return object;
    }
}
