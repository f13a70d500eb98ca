// Stand-in for the Oracle server's PL/SQL packages that the RetailNet warehouse calls
// (B_SECURITY, DBUSER, DBMS_APPLICATION_INFO, DBMS_SESSION): Java functions that the setup script
// rnet-setup.sql binds to H2 aliases of the same names.
package oraemu;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Arrays;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.h2.tools.SimpleResultSet;

/**
 * The package functions. H2 hands a function that takes a Connection first the calling session.
 */
public final class OraclePackages {

    private OraclePackages() {}

    /**
     * B_SECURITY.encrypt / DBUSER.encrypt: AES over the text with a key digested from the given key,
     * as upper-case hex. The same key and text always give the same hash.
     */
    public static String encrypt(String key, String text) throws GeneralSecurityException {
        if (text == null) {
            return null;
        }
        byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
        return HexFormat.of().withUpperCase().formatHex(out);
    }

    /** B_SECURITY.decrypt / DBUSER.decrypt: the text that encrypt turned into the given hash. */
    public static String decrypt(String key, String hash) throws GeneralSecurityException {
        if (hash == null) {
            return null;
        }
        byte[] out = cipher(Cipher.DECRYPT_MODE, key).doFinal(HexFormat.of().parseHex(hash));
        return new String(out, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws GeneralSecurityException {
        byte[] digest = MessageDigest.getInstance("SHA-256")
                .digest(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
        return cipher;
    }

    /**
     * B_SECURITY.authenticate_user(hash IN, status OUT, reserved OUT, schema owner OUT, role password
     * OUT). The hash is decrypted with the package key (table B_SECURITY.PACKAGE_KEY) into
     * "user,password," and checked against B_SECURITY.SECURED_USER. H2 reads OUT parameter n from
     * column n of the returned row, so the row repeats the IN value in column 1. Status is 1 for a
     * known user with the right password, else 0.
     */
    public static ResultSet authenticateUser(Connection conn, String hash, Integer status, Integer reserved,
                                             String owner, String rolePassword) throws SQLException {
        SimpleResultSet rs = new SimpleResultSet();
        rs.addColumn("SECURED_USER_HASH", Types.VARCHAR, 4000, 0);
        rs.addColumn("STATUS", Types.INTEGER, 10, 0);
        rs.addColumn("RESERVED", Types.INTEGER, 10, 0);
        rs.addColumn("SCHEMA_OWNER", Types.VARCHAR, 128, 0);
        rs.addColumn("ROLE_PASSWORD", Types.VARCHAR, 4000, 0);
        if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
            return rs; // H2 asks for the columns only
        }
        String key = queryString(conn, "SELECT KEY_TEXT FROM B_SECURITY.PACKAGE_KEY", null);
        String[] userAndPassword;
        try {
            userAndPassword = decrypt(key, hash).split(",", -1);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            userAndPassword = new String[0];
        }
        String row = null;
        if (userAndPassword.length == 3 && userAndPassword[2].isEmpty()) {
            row = queryString(conn, "SELECT U.SCHEMA_OWNER || ',' || R.ROLE_PASSWORD"
                    + " FROM B_SECURITY.SECURED_USER U JOIN B_SECURITY.SECURED_ROLE R ON R.ROLE_NAME = U.ROLE_NAME"
                    + " WHERE U.USER_NAME = ? AND U.USER_PASSWORD = ?",
                    new String[] {userAndPassword[0], userAndPassword[1]});
        }
        if (row == null) {
            rs.addRow(hash, 0, 0, null, null);
        } else {
            int comma = row.indexOf(',');
            try {
                rs.addRow(hash, 1, 0, row.substring(0, comma), encrypt(key, row.substring(comma + 1)));
            } catch (GeneralSecurityException e) {
                throw new SQLException(e);
            }
        }
        return rs;
    }

    /** DBMS_APPLICATION_INFO.set_module: tags the session (session variables @MODULE, @ACTION). */
    public static void setModule(Connection conn, String module, String action) throws SQLException {
        // Oracle truncates the module to 48 bytes and the action to 32 bytes, but this stub stores
        // both whole.
        setSessionVariable(conn, "MODULE", module);
        setSessionVariable(conn, "ACTION", action);
    }

    /** DBMS_APPLICATION_INFO.set_client_info: tags the session (session variable @CLIENT_INFO). */
    public static void setClientInfo(Connection conn, String clientInfo) throws SQLException {
        setSessionVariable(conn, "CLIENT_INFO", clientInfo);
    }

    /**
     * DBMS_SESSION.set_role('ROLE identified by PASSWORD'): enables the role (session variable @ROLE)
     * if B_SECURITY.SECURED_ROLE knows it with that password, else fails as Oracle does (ORA-01979).
     */
    public static void setRole(Connection conn, String roleCommand) throws SQLException {
        String[] parts = roleCommand.trim().split("(?i)\\s+identified\\s+by\\s+", 2);
        String role = parts[0].trim().toUpperCase();
        // Without IDENTIFIED BY this always fails. Oracle's SET ROLE also accepts a role that has
        // no password, as well as NONE and ALL.
        String found = parts.length < 2 ? null : queryString(conn, "SELECT ROLE_NAME FROM B_SECURITY.SECURED_ROLE"
                + " WHERE ROLE_NAME = ? AND ROLE_PASSWORD = ?", new String[] {role, parts[1].trim()});
        if (found == null) {
            throw new SQLException("ORA-01979: missing or invalid password for role '" + role + "'", "28000", 1979);
        }
        setSessionVariable(conn, "ROLE", role);
    }

    private static void setSessionVariable(Connection conn, String name, String value) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement("SET @" + name + " = ?")) {
            ps.setString(1, value);
            ps.execute();
        }
    }

    private static String queryString(Connection conn, String sql, String[] params) throws SQLException {
        try (PreparedStatement ps = conn.prepareStatement(sql)) {
            for (int i = 0; params != null && i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }
}
