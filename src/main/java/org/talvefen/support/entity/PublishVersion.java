/*
 * Parses and orders the three-part numeric versions taken from upgrade script file names. A string
 * that is not exactly digits.digits.digits becomes 0.0.0. Ordering compares the main number, then
 * the sub number, then the revision, each numerically.
 */
package org.talvefen.support.entity;

public class PublishVersion implements Comparable<PublishVersion> {

    private static final String REGEX = "\\d+\\.\\d+\\.\\d+";
    private final int mainVersion;
    private final int subVersion;
    private final int revision;


    public PublishVersion(String version) {
        // matches needs the whole string to fit, so "1.2", "v1.2.3" and "1.2.3-rc" all become
        // 0.0.0.
        if (version.matches(REGEX)) {
            String[] ary = version.split("\\.");
            mainVersion = Integer.parseInt(ary[0]);
            subVersion = Integer.parseInt(ary[1]);
            revision = Integer.parseInt(ary[2]);
        } else {
            mainVersion = 0;
            subVersion = 0;
            revision = 0;
        }
    }

    public PublishVersion(int mainVersion, int subVersion, int revision) {
        this.mainVersion = mainVersion;
        this.subVersion = subVersion;
        this.revision = revision;
    }

    @Override
    public String toString() {
        // Leading zeros are lost on output, so "01.2.3" prints as "1.2.3".
        return String.format("%d.%d.%d", mainVersion, subVersion, revision);
    }

    @Override
    public int compareTo(PublishVersion otherVersion) {
        if (mainVersion != otherVersion.mainVersion) {
            // Numeric rather than lexical ordering: 2.10.0 compares above 2.9.0 because 10 - 9 >
            // 0.
            return mainVersion - otherVersion.mainVersion;
        }
        if (subVersion != otherVersion.subVersion) {
            return subVersion - otherVersion.subVersion;
        }

        return revision - otherVersion.revision;
    }

    public boolean after(PublishVersion otherVersion) {
        return compareTo(otherVersion) > 0;
    }
}
