/*
 * Stand-in for the archive's quick query service (belsavel.quick.host/port/cmd). It reads the
 * parameters QueryProcessor.buildQuery sends and answers with the text of one SQL SELECT for the
 * catalog (stubs/archive/catalog.sql), which the program runs as given:
 *   <db>..<table>.<field>=<string|numeric|datetime>,<qualification>   one result column each
 *   coord.<dec>.<ra>=coord,<f1>,<f2>;>a,<b,>c,<d;...    two result columns (f1, f2), boxes ORed
 *   scienceOnly=true, qualifyWithOr=true
 * in the order sent. Qualifications: "," or "|" = or, ";" or "&" = and (and binds tighter),
 * operators = != <> > >= < <=, a leading "!" = not, a..b ranges, wildcards * % ? and [Aa]
 * classes in strings (matched without regard to case), the "@@ op \"date\"" forms and the
 * "OR (a)(b)" / "AND (a)(b)" groups of dates. The user's values go into the SQL as literals:
 * strings quoted (quotes doubled), numbers and dates checked first. Anything malformed gets a
 * reply starting with "ERROR:" instead of "SELECT".
 */
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickQuery {

    /** Per table: the column the rows are ordered by, and the science/calibration column. */
    static final Map<String, String[]> TABLES = Map.of(
        "belsavel.observations", new String[] { "dataset", "sci_cal" });

    static final Pattern FIELD = Pattern.compile("([A-Za-z_]\\w*)\\.\\.([A-Za-z_]\\w*)\\.([A-Za-z_]\\w*)");
    static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    static final Pattern DATE_ATOM = Pattern.compile("@@\\s*(>=|<=|!=|<>|=|>|<)\\s*\"([^\"]*)\"");
    static final Pattern GROUP = Pattern.compile("(?s)(OR|AND)\\s*(\\(.*)");
    static final Pattern LIMIT = Pattern.compile("(>=|<=|>|<)(.*)");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss[.SSS]")
        .withResolverStyle(ResolverStyle.STRICT);

    static void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = build(ArchiveServer.params(ex));
        } catch (IllegalArgumentException e) {
            answer = "ERROR: " + e.getMessage();
        }
        System.out.println("quick: " + ex.getRequestURI().getRawQuery() + "\n  -> " + answer);
        ArchiveServer.reply(ex, 200, answer);
    }

    static String build(List<String[]> params) {
        List<String> columns = new ArrayList<>();
        List<String> conds = new ArrayList<>();
        Set<String> tables = new LinkedHashSet<>();
        boolean science = false, or = false;
        for (String[] p : params) {
            String name = p[0].replaceFirst("^\\?+", ""), value = p[1];
            if (name.isEmpty()) continue;
            if (name.equals("scienceOnly")) {
                science = value.equals("true");
            } else if (name.equals("qualifyWithOr")) {
                or = value.equals("true");
            } else if (name.startsWith("coord.")) {
                coord(value, columns, conds, tables);
            } else {
                String col = column(name, tables);
                int comma = value.indexOf(',');
                if (comma < 0) throw new IllegalArgumentException("no type in " + name + "=" + value);
                String type = value.substring(0, comma), qual = value.substring(comma + 1).trim();
                if (!type.matches("string|numeric|datetime"))
                    throw new IllegalArgumentException("unknown type " + type + " of " + name);
                // The date text keeps its milliseconds, so the program always sees a '.' in it.
                columns.add(type.equals("datetime") ? "to_char(" + col + ", 'YYYY-MM-DD HH24:MI:SS.MS')" : col);
                if (!qual.isEmpty()) conds.add(expr(col, type, qual));
            }
        }
        if (columns.isEmpty()) throw new IllegalArgumentException("no fields to select");
        if (tables.size() != 1) throw new IllegalArgumentException("fields of more than one table: " + tables);
        String table = tables.iterator().next();
        String[] info = TABLES.get(table);
        if (info == null) throw new IllegalArgumentException("unknown table " + table);

        String where = String.join(or ? " OR " : " AND ", conds);
        if (or && conds.size() > 1) where = "(" + where + ")";
        if (science) where = (where.isEmpty() ? "" : where + " AND ") + table + "." + info[1] + " = 'S'";
        return "SELECT " + String.join(", ", columns) + " FROM " + table
            + (where.isEmpty() ? "" : " WHERE " + where) + " ORDER BY " + table + "." + info[0];
    }

    /** "db..table.field" as the SQL column "db.table.field" (schema db); notes its table. */
    static String column(String name, Set<String> tables) {
        Matcher m = FIELD.matcher(name);
        if (!m.matches()) throw new IllegalArgumentException("not a field name: " + name);
        tables.add(m.group(1) + "." + m.group(2));
        return m.group(1) + "." + m.group(2) + "." + m.group(3);
    }

    /** The coordinate box parameter: its two columns, and each ";"-group as one box, ORed. */
    static void coord(String value, List<String> columns, List<String> conds, Set<String> tables) {
        String[] groups = value.split(";", -1);
        String[] head = groups[0].split(",", -1);
        if (head.length != 3 || !head[0].equals("coord"))
            throw new IllegalArgumentException("malformed coordinate parameter " + value);
        String[] cols = { column(head[1], tables), column(head[2], tables) };
        columns.add(cols[0]);
        columns.add(cols[1]);
        List<String> boxes = new ArrayList<>();
        for (int g = 1; g < groups.length; g++) {
            String[] limits = groups[g].split(",", -1);
            if (limits.length != 4) throw new IllegalArgumentException("a box needs four limits: " + groups[g]);
            List<String> box = new ArrayList<>();
            for (int k = 0; k < 4; k++) {
                Matcher m = LIMIT.matcher(limits[k].trim());
                if (!m.matches()) throw new IllegalArgumentException("malformed box limit " + limits[k]);
                box.add(cols[k / 2] + " " + m.group(1) + " " + number(m.group(2)));
            }
            boxes.add("(" + String.join(" AND ", box) + ")");
        }
        if (boxes.size() == 1) conds.add(boxes.get(0));
        else if (boxes.size() > 1) conds.add("(" + String.join(" OR ", boxes) + ")");
    }

    /** One field's qualification: a group "OR (a)(b)" / "AND (a)(b)", or an or-list of and-lists. */
    static String expr(String col, String type, String q) {
        q = q.trim();
        Matcher g = GROUP.matcher(q);
        if (g.matches()) {
            List<String> parts = groups(g.group(2));
            String op = g.group(1);
            List<String> sub = new ArrayList<>();
            for (String part : parts) sub.add(expr(col, type, part));
            return sub.size() == 1 ? sub.get(0) : "(" + String.join(" " + op + " ", sub) + ")";
        }
        List<String> ors = new ArrayList<>();
        for (String alternative : q.split("[,|]", -1)) {
            List<String> ands = new ArrayList<>();
            for (String a : alternative.split("[;&]", -1)) ands.add(atom(col, type, a.trim()));
            ors.add(ands.size() == 1 ? ands.get(0) : "(" + String.join(" AND ", ands) + ")");
        }
        return ors.size() == 1 ? ors.get(0) : "(" + String.join(" OR ", ors) + ")";
    }

    /** The contents of "(a)(b)...", parentheses and double quotes balanced. */
    static List<String> groups(String s) {
        List<String> out = new ArrayList<>();
        int i = 0;
        while (i < s.length()) {
            if (Character.isWhitespace(s.charAt(i))) { i++; continue; }
            if (s.charAt(i) != '(') throw new IllegalArgumentException("expected ( at: " + s.substring(i));
            int depth = 0, j = i;
            boolean quoted = false;
            for (; j < s.length(); j++) {
                char c = s.charAt(j);
                if (c == '"') quoted = !quoted;
                else if (!quoted && c == '(') depth++;
                else if (!quoted && c == ')' && --depth == 0) break;
            }
            if (j >= s.length()) throw new IllegalArgumentException("unbalanced parentheses in " + s);
            out.add(s.substring(i + 1, j));
            i = j + 1;
        }
        return out;
    }

    /** One condition on one field. */
    static String atom(String col, String type, String a) {
        if (a.isEmpty()) throw new IllegalArgumentException("empty value in the qualification of " + col);
        if (type.equals("datetime")) {
            Matcher m = DATE_ATOM.matcher(a);
            if (!m.matches()) throw new IllegalArgumentException("not a date condition: " + a);
            return col + " " + m.group(1).replace("!=", "<>") + " TIMESTAMP " + literal(date(m.group(2)));
        }
        String op = "=";
        if (a.startsWith("!=") || a.startsWith("<>") || a.startsWith(">=") || a.startsWith("<=")) {
            op = a.substring(0, 2).replace("!=", "<>");
            a = a.substring(2);
        } else if (a.startsWith(">") || a.startsWith("<") || a.startsWith("=")) {
            op = a.substring(0, 1);
            a = a.substring(1);
        } else if (a.startsWith("!")) {
            op = "<>";
            a = a.substring(1);
        }
        a = a.trim();
        int range = a.indexOf("..");
        if (range >= 0 && !op.equals("=") && !op.equals("<>"))
            throw new IllegalArgumentException("an operator before a range: " + a);
        String between = op.equals("<>") ? " NOT BETWEEN " : " BETWEEN ";
        if (type.equals("numeric")) {
            if (range >= 0)
                return "(" + col + between + number(a.substring(0, range)) + " AND " + number(a.substring(range + 2)) + ")";
            return col + " " + op + " " + number(a);
        }
        // strings: case does not matter
        if (range >= 0)
            return "(upper(" + col + ")" + between + "upper(" + literal(plain(a.substring(0, range)))
                + ") AND upper(" + literal(plain(a.substring(range + 2))) + "))";
        if (a.isEmpty()) throw new IllegalArgumentException("empty value in the qualification of " + col);
        if ((op.equals("=") || op.equals("<>")) && a.matches(".*[*%?\\[].*"))
            return col + (op.equals("=") ? " ~* " : " !~* ") + literal(regex(a));
        return "upper(" + col + ") " + op + " upper(" + literal(plain(a)) + ")";
    }

    static String number(String s) {
        s = s.trim();
        if (!NUMBER.matcher(s).matches()) throw new IllegalArgumentException("not a number: " + s);
        return s.startsWith("+") ? s.substring(1) : s;
    }

    static String date(String s) {
        try {
            LocalDateTime.parse(s.trim(), DATE);
            return s.trim();
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("not a date: " + s);
        }
    }

    /** The case classes "[Nn]" the program writes for mixed-case fields, back to one letter. */
    static String plain(String s) {
        return s.trim().replaceAll("\\[(\\p{L})\\p{L}\\]", "$1");
    }

    /** A whole-value regular expression: * and % any text, ? one character, [..] a class. */
    static String regex(String s) {
        StringBuilder r = new StringBuilder("^");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int close = c == '[' ? s.indexOf(']', i + 2) : -1;
            if (c == '*' || c == '%') r.append(".*");
            else if (c == '?') r.append('.');
            else if (close > 0) {
                r.append('[').append(s.substring(i + 1, close).replace("\\", "\\\\")).append(']');
                i = close;
            } else if (Character.isLetterOrDigit(c) || c == ' ') r.append(c);
            else r.append('\\').append(c);
        }
        return r.append('$').toString();
    }

    /** An SQL string literal; with a backslash inside, an E'' literal so no setting changes it. */
    static String literal(String s) {
        if (s.indexOf('\0') >= 0) throw new IllegalArgumentException("a NUL character in a value");
        if (s.indexOf('\\') >= 0) return "E'" + s.replace("\\", "\\\\").replace("'", "''") + "'";
        return "'" + s.replace("'", "''") + "'";
    }
}
