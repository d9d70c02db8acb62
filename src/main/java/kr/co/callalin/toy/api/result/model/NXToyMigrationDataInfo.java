package kr.co.callalin.toy.api.result.model;

import kr.co.callalin.mdev.reflect.NXClassInfo;

/**
 * An account on one side of a migration.
 */
public class NXToyMigrationDataInfo extends NXClassInfo {
    public long npsn;
    public int memType;
}
