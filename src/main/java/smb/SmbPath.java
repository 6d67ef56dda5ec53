/*
 * Holds an SMB location as a server, an optional share and an optional path inside that share, and
 * converts between this and UNC text. Forward slashes in the path are turned into backslashes on
 * construction and in parse, so every stored path uses backslashes. Equality and hashing cover all
 * three parts and treat null parts as values. The child constructor and parse build new paths, and
 * toUncPath renders them back to text.
 */
package smb;

import app.enums.HashUtils;
import com.hierynomus.utils.Strings;

public class SmbPath {

    private final String server;

    private final String share;

    private final String path;

    public SmbPath(String server) {
        this(server, null, null);
    }

    public SmbPath(String server, String share) {
        this(server, share, null);
    }

    public SmbPath(String server, String share, String path) {
        this.server = server;
        this.share = share;
        this.path = normalizeSeparators(path);
    }

    /**
     * The parent must name a share, or IllegalArgumentException is thrown. For example, parent
     * path "a" and child "b/c" give "a\b\c"; with a blank parent path the child path is used
     * alone.
     */
    public SmbPath(SmbPath parent, String path){
        this.server = parent.server;
        if (!Strings.isNotBlank(parent.share)){
            throw new IllegalArgumentException("Can only make child SmbPath of fully specified SmbPath");
        }
        this.share = parent.share;
        this.path = Strings.isNotBlank(parent.path) ? parent.path + "\\" + normalizeSeparators(path) : normalizeSeparators(path);
    }

    /**
     * Example: "//srv/data/dir/f.txt" is normalized to "\\srv\data\dir\f.txt", loses its two
     * leading backslashes, and splits into server "srv", share "data" and path "dir\f.txt". An
     * empty string makes charAt(0) throw StringIndexOutOfBoundsException.
     */
    public static SmbPath parse(String smbPath){
        String uncPath = normalizeSeparators(smbPath);
        if (uncPath.charAt(0) == '\\'){
            if (uncPath.charAt(1) == '\\'){
                // Take off UNC
                uncPath = uncPath.substring(2);
            }
            else{
                // Take off leading separator
                uncPath = uncPath.substring(1);
            }
        }
        // The regex matches one backslash, and the limit of 3 keeps any deeper separators inside
        // the third part, the path.
        String[] components = uncPath.split("\\\\", 3);
        if (components.length == 1){
            return new SmbPath(components[0]);
        }
        else if (components.length == 2){
            return new SmbPath(components[0], components[1]);
        }
        else {
            return new SmbPath(components[0], components[1], components[2]);
        }
    }

    /**
     * Null or blank input is returned unchanged, so an absent path stays null.
     */
    private static String normalizeSeparators(String path) {
        // Replace / with backslash
        return Strings.isNotBlank(path) ? path.replace('/', '\\') : path;
    }

    public String getServer() {
        return server;
    }

    public String getPath() {
        return path;
    }

    public String getShare() {
        return share;
    }

    public boolean isSameServer(SmbPath otherPath){
        return otherPath != null && HashUtils.equalsNullSafe(this.server, otherPath.server);
    }

    /**
     * Shares only match on the same server, so an equal share name on another server gives false.
     */
    public boolean isSameShare(SmbPath otherPath){
        return isSameServer(otherPath) && HashUtils.equalsNullSafe(this.share, otherPath.share);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SmbPath smbPath = (SmbPath) o;
        return HashUtils.equalsNullSafe(server, smbPath.server)
            && HashUtils.equalsNullSafe(share, smbPath.share)
            && HashUtils.equalsNullSafe(path, smbPath.path);
    }

    /**
     * Example: server "srv", share "data", path "a\b" give "\\srv\data\a\b". A share that already
     * starts with a backslash gets no second one, and the path is left out whenever the share is
     * null or empty.
     */
    public String toUncPath(){
        StringBuilder stringBuilder = new StringBuilder("\\\\");
        stringBuilder.append(server);
        if (share != null && !share.isEmpty()){
            if (share.charAt(0) != '\\'){
                stringBuilder.append("\\");
            }
            stringBuilder.append(share);
            if (Strings.isNotBlank(path)){
                stringBuilder.append("\\");
                stringBuilder.append(path);
            }
        }
        return stringBuilder.toString();
    }

    @Override
    public int hashCode() {
        return HashUtils.hashAll(server, share, path);
    }

    @Override
    public String toString() {
        return toUncPath();
    }
}
