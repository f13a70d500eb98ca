// Stand-in for the Oracle server's SQL and PL/SQL dialect, as far as the RetailNet warehouse uses
// it beyond what H2 in Oracle mode accepts: rewrites those statements into H2 SQL for OraEmuDriver.
package oraemu;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Statement rewriting: (+) outer joins to LEFT JOIN, qualified INSERT column names to plain ones,
 * package functions named ENCRYPT/DECRYPT (H2 built-ins) to ENCRYPT_TEXT/DECRYPT_TEXT,
 * "begin ? := expr; end;" to a function call, and anonymous blocks of statements with
 * "IF SQL%rowcount = 0 THEN ... END IF;" into a list of steps run one by one.
 */
final class OracleDialect {

    private OracleDialect() {}

    /** One statement of a block; conditional ones run only when the step before changed no row. */
    static final class Step {
        final String sql;
        final boolean ifNoRows;
        final int firstParam; // 0-based index of its first '?' among the block's parameters
        final int paramCount;

        Step(String sql, boolean ifNoRows, int firstParam) {
            this.sql = sql;
            this.ifNoRows = ifNoRows;
            this.firstParam = firstParam;
            this.paramCount = countParams(sql);
        }
    }

    /**
     * Only the form with (+) after the right-hand column is matched; Oracle also takes B.X(+) =
     * A.Y, which is left as it is.
     */
    private static final Pattern OUTER_JOIN = Pattern.compile(
            "([\\w$#.]+)\\s*=\\s*([\\w$#]+)\\.([\\w$#]+)\\s*\\(\\+\\)");
    private static final Pattern FROM_LIST = Pattern.compile("(?is)\\bFROM\\s+(.+?)\\s+WHERE\\b");
    private static final Pattern INSERT_COLUMNS = Pattern.compile("(?is)^(\\s*insert\\s+into\\s+[\\w$#.]+\\s*\\()([^)]*)(\\).*)$");
    private static final Pattern QUALIFIER = Pattern.compile("[\\w$#]+\\.(?=[\\w$#]+)");
    private static final Pattern CRYPT_FUNCTION = Pattern.compile("(?i)\\b([\\w$#]+)\\.(encrypt|decrypt)(\\s*\\()");
    private static final Pattern ASSIGN_BLOCK = Pattern.compile("(?is)^\\s*begin\\s+\\?\\s*:=\\s*(.+?)\\s*;\\s*end\\s*;\\s*$");
    private static final Pattern BLOCK = Pattern.compile("(?is)^\\s*begin\\s+(.*?)\\s*end\\s*;\\s*$");
    private static final Pattern IF_NO_ROWS = Pattern.compile("(?is)^if\\s+sql%rowcount\\s*=\\s*0\\s+then\\s+(.*)$");
    private static final Pattern END_IF = Pattern.compile("(?is)^end\\s+if$");

    /** Rewrites a single statement (not a block) into H2 SQL. */
    static String rewrite(String sql) {
        Matcher assign = ASSIGN_BLOCK.matcher(sql);
        if (assign.matches()) {
            sql = "{? = call " + assign.group(1) + "}";
        }
        sql = CRYPT_FUNCTION.matcher(sql).replaceAll("$1.$2_TEXT$3");
        sql = rewriteInsertColumns(sql);
        return rewriteOuterJoins(sql);
    }

    /**
     * The steps of an anonymous block "BEGIN s1; [IF SQL%rowcount = 0 THEN s2; END IF;] END;", or null
     * when the statement is no such block (an assignment block is a single statement, see rewrite).
     */
    static List<Step> parseBlock(String sql) {
        if (ASSIGN_BLOCK.matcher(sql).matches()) {
            return null;
        }
        Matcher block = BLOCK.matcher(sql);
        if (!block.matches()) {
            return null;
        }
        List<Step> steps = new ArrayList<>();
        boolean inIf = false;
        int params = 0;
        for (String part : splitStatements(block.group(1))) {
            Matcher ifNoRows = IF_NO_ROWS.matcher(part);
            if (END_IF.matcher(part).matches()) {
                inIf = false;
                continue;
            }
            // Only this IF form is recognized, with no ELSE or ELSIF, both of which PL/SQL
            // accepts.
            if (ifNoRows.matches()) {
                inIf = true;
                part = ifNoRows.group(1).trim();
            }
            Step step = new Step(rewrite(part), inIf, params);
            params += step.paramCount;
            steps.add(step);
        }
        return steps;
    }

    /** A.X = B.X(+) conditions leave the WHERE clause and join B by LEFT JOIN ... ON instead. */
    static String rewriteOuterJoins(String sql) {
        if (sql.indexOf("(+)") < 0) {
            return sql;
        }
        Map<String, List<String>> conditions = new LinkedHashMap<>();
        Matcher m = OUTER_JOIN.matcher(sql);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            conditions.computeIfAbsent(m.group(2).toUpperCase(), k -> new ArrayList<>())
                    .add(m.group(1) + " = " + m.group(2) + "." + m.group(3));
            m.appendReplacement(sb, "1 = 1");
        }
        m.appendTail(sb);
        String rewritten = sb.toString();
        Matcher from = FROM_LIST.matcher(rewritten);
        if (!from.find()) {
            return sql;
        }
        StringBuilder inner = new StringBuilder();
        StringBuilder outer = new StringBuilder();
        for (String table : from.group(1).split(",")) {
            table = table.trim();
            List<String> on = conditions.get(table.toUpperCase());
            if (on == null) {
                inner.append(inner.length() > 0 ? " CROSS JOIN " : "").append(table);
            } else {
                outer.append(" LEFT JOIN ").append(table).append(" ON ").append(String.join(" AND ", on));
            }
        }
        return rewritten.substring(0, from.start(1)) + inner + outer + rewritten.substring(from.end(1));
    }

    /** insert into T (T.A, T.B) values .. : H2 takes the column names without the table. */
    static String rewriteInsertColumns(String sql) {
        Matcher m = INSERT_COLUMNS.matcher(sql);
        if (!m.matches()) {
            return sql;
        }
        return m.group(1) + QUALIFIER.matcher(m.group(2)).replaceAll("") + m.group(3);
    }

    /** Splits at semicolons outside quotes; empty parts are dropped. */
    static List<String> splitStatements(String body) {
        List<String> parts = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        boolean quoted = false;
        for (char c : body.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            }
            if (c == ';' && !quoted) {
                addPart(parts, current);
                current.setLength(0);
            } else {
                current.append(c);
            }
        }
        addPart(parts, current);
        return parts;
    }

    private static void addPart(List<String> parts, StringBuilder part) {
        String text = part.toString().trim();
        if (!text.isEmpty()) {
            parts.add(text);
        }
    }

    /** Number of '?' parameter markers outside quotes. */
    static int countParams(String sql) {
        int count = 0;
        boolean quoted = false;
        for (char c : sql.toCharArray()) {
            if (c == '\'') {
                quoted = !quoted;
            } else if (c == '?' && !quoted) {
                count++;
            }
        }
        return count;
    }
}
