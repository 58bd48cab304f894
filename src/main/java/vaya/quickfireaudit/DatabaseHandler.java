/*
 * Keeps the app's audit data in a local SQLite database named FireAudit: audit checks, their line
 * items, attached media records, and reference lists of clients, check terms, check conditions and
 * a sync-schedule row. A single DatabaseHandler, obtained through getmInstance, builds every table
 * in onCreate from the CREATE strings and drops and rebuilds them all in onUpgrade. Each data
 * method opens the database, runs one insert, update, delete or query, maps rows to or from model
 * objects through ContentValues or a Cursor, and closes the database on its normal path, so the
 * next call reopens it and passes through onOpen, which switches foreign-key enforcement on.
 * Audits, line items and media rows are linked by GUID text columns matched with LIKE, and
 * deleting an audit cascades to its line items.
 */
package vaya.quickfireaudit;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLiteOpenHelper calls onCreate when the database file has no schema yet, onUpgrade when its
 * stored version is lower than DATABASE_VERSION, and onOpen after either, each time a connection
 * is opened; it caches that connection until close is called.
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String LOG = DatabaseHandler.class.getSimpleName();
    // Database Version
    private static final int DATABASE_VERSION = 2;
    // Database Name
    private static final String DATABASE_NAME = "FireAudit";
    // Table Names
    private static final String TABLE_SYNCSCHEDULE = "SyncSchedule";
    /**
     * Parent table of the audit data: one row per audit, keyed by the autoincrement AuditCheckId
     * and also by AuditGuid, which carries a UNIQUE constraint so that AuditLineItem can reference
     * it.
     */
    private static final String TABLE_AUDIT_CHECK = "AuditCheck";
    /**
     * Each line item names its audit by AuditGuid through a foreign key with ON DELETE CASCADE, so
     * while foreign keys are enforced, deleting an AuditCheck row also deletes every line item
     * carrying that AuditGuid.
     */
    private static final String TABLE_AUDIT_LINE_ITEM = "AuditLineItem";
    /**
     * Media rows hold AuditGuid and AuditLineGuid as plain text without constraints; their only
     * foreign key is AuditLineItemAuditLineId to AuditLineItem.AuditLineId with ON DELETE
     * RESTRICT, which makes any delete of a referenced line item fail.
     */
    private static final String TABLE_MULTIMEDIA = "MultiMedia";
    /**
     * Reference list of conditions with weight, colour and score, refilled through
     * trunCheckCondition and insertCheckCondition and read whole by getCheckCondition.
     */
    public static final String TABLE_CHECK_CONDITION = "CheckCondition";
    /**
     * Reference list of clients, emptied by trunClientMaster and refilled row by row through
     * insertClientMasterItem.
     */
    private static final String TABLE_CLIENT_MASTER = "ClientMaster";
    /**
     * Reference list of terms with parent and group ids; getCheckTermList returns every row and
     * getCheckTermTitleList only the texts of rows typed DETAIL.
     */
    private static final String TABLE_CHECK_TERM = "CheckTerm";
    // Table Column Names
    private static final String LastSyncStatus = "LastSyncStatus";
    /**
     * Declared TEXT, yet getSyncScheduled reads it with Long.parseLong, so it must hold a whole
     * decimal number: a stored 12345 comes back as 12345L.
     */
    private static final String LastSyncTime = "LastSyncTime";
    /**
     * Autoincrement key of AuditCheck; getAuditCheckList sorts by it descending, so the most
     * recently inserted audit comes first.
     */
    private static final String AuditCheckId = "AuditCheckId";
    private static final String Address = "Address";
    private static final String AuditDateTime = "AuditDateTime";
    /**
     * Text key shared by AuditCheck, AuditLineItem and MultiMedia. Every lookup, update and delete
     * on it uses LIKE, which ignores ASCII letter case and treats % and _ inside the argument as
     * wildcards, so the value passed decides how many rows match.
     */
    private static final String AuditGuid = "AuditGuid";
    private static final String ClientName = "ClientName";
    private static final String FormId = "FormId";
    private static final String FormTitle = "FormTitle";
    private static final String InspectedBy = "InspectedBy";
    /**
     * Name reused as a column in AuditCheck, AuditLineItem and CheckCondition; renaming this
     * constant renames the column in all three CREATE statements and in every read and write that
     * uses it.
     */
    private static final String Score = "Score";
    private static final String FireZone = "FireZone";
    private static final String GeneralComment = "GeneralComment";
    private static final String MainGroup = "MainGroup";
    private static final String SubGroup = "SubGroup";
    /**
     * IsSent and the other flag columns (IsValidated, CreateTemplate, BedsPresent,
     * ConvertedToFullCheck, IsAQuickCheck, StartedAsQuickCheck, TemplateApplied) are INTEGER NOT
     * NULL DEFAULT 0; the write methods store 1 or 0 and the readers turn any value above zero
     * into true.
     */
    private static final String IsSent = "IsSent";
    private static final String IsValidated = "IsValidated";
    private static final String CreateTemplate = "CreateTemplate";
    /**
     * Written by createQuickAudit only; updateQuickAudit leaves it out, so the value stored at
     * creation stays. The '0001-01-01 00:00:00' default applies only to an insert that omits the
     * column, which createQuickAudit never does.
     */
    private static final String AuditCreateDateTime = "AuditCreateDateTime";
    private static final String Elevation = "Elevation";
    /**
     * Latitude, Longitude, Elevation and the building measures are REAL columns read back through
     * getString and Float.parseFloat, so a stored 12.5 returns as 12.5f.
     */
    private static final String Latitude = "Latitude";
    private static final String Longitude = "Longitude";
    private static final String CheckSummary = "CheckSummary";
    private static final String BedsPresent = "BedsPresent";
    private static final String ConstructionType = "ConstructionType";
    private static final String CoveredArea = "CoveredArea";
    private static final String Families = "Families";
    private static final String FloorArea = "FloorArea";
    private static final String GPlusStorey = "GPlusStorey";
    private static final String Height = "Height";
    private static final String NoOfPeople = "NoOfPeople";
    private static final String PlotArea = "PlotArea";
    private static final String Rooms = "Rooms";
    private static final String ConvertedToFullCheck = "ConvertedToFullCheck";
    /**
     * Set at creation together with StartedAsQuickCheck and AuditShortCode; updateQuickAudit
     * writes none of the three, whereas ConvertedToFullCheck is rewritten on every update.
     */
    private static final String IsAQuickCheck = "IsAQuickCheck";
    private static final String StartedAsQuickCheck = "StartedAsQuickCheck";
    private static final String AuditShortCode = "AuditShortCode";
    private static final String AuditStatus = "AuditStatus";
    private static final String FireSafetyDirectiveNo = "FireSafetyDirectiveNo";
    private static final String PreviousNOCDate = "PreviousNOCDate";
    private static final String PreviousNOCNo = "PreviousNOCNo";
    private static final String TemplateApplied = "TemplateApplied";

    /**
     * The one AuditCheck column that updateQuickAudit writes and createQuickAudit does not, so a
     * new audit holds NULL here until its first update.
     */
    private static final String NoOfFloor = "NoOfFloor";
    /**
     * ClientMaster's own autoincrement key, separate from the ClientId value copied from each
     * ClientMaster object.
     */
    private static final String AppPKId = "AppPKId";
    private static final String AuditLineId = "AuditLineId";
    private static final String ActionRequired = "ActionRequired";
    private static final String AuditLineGuid = "AuditLineGuid";
    private static final String CheckStandardId = "CheckStandardId";
    private static final String CheckStandardSection = "CheckStandardSection";
    private static final String CheckStandardText = "CheckStandardText";
    private static final String CheckTitle = "CheckTitle";
    private static final String DisplayOrder = "DisplayOrder";
    /**
     * getAuditLineItemList sorts an audit's lines by this value ascending; lines with equal values
     * come back in no defined order.
     */
    private static final String HierarchyNo = "HierarchyNo";
    /**
     * Nullable text holding the AuditLineGuid of another line; no constraint checks that such a
     * line exists.
     */
    private static final String ParentAuditLineGuid = "ParentAuditLineGuid";
    private static final String ObservationText = "ObservationText";
    private static final String Acceptable = "Acceptable";
    private static final String ColourCode = "ColourCode";
    private static final String Condition = "Condition";
    /**
     * Nullable REAL read back through getString and Double.parseDouble in both line-item readers.
     */
    private static final String Weight = "Weight";
    private static final String CheckConditionId = "CheckConditionId";
    private static final String ObservationTextTemplate = "ObservationTextTemplate";
    private static final String YesNoUndecided = "YesNoUndecided";
    private static final String CriticalNonCritical = "CriticalNonCritical";
    private static final String CategoryTitle = "CategoryTitle";

    private static final String MultiMediaId = "MultiMediaId";
    private static final String MultimediaGuid = "MultimediaGuid";
    /**
     * References AuditLineItem.AuditLineId under the RESTRICT foreign key. A NULL value is not
     * checked; a non-null value must match an existing line when inserted, and that line cannot
     * then be deleted while this row remains.
     */
    private static final String AuditLineItemAuditLineId = "AuditLineItemAuditLineId";
    private static final String FilePath = "FilePath";
    private static final String MultimediaName = "MultimediaName";
    private static final String MultimediaType = "MultimediaType";

    /**
     * Autoincrement key column name shared by SyncSchedule, CheckCondition and CheckTerm.
     */
    private static final String Id = "Id";
    private static final String CheckCondition1 = "CheckCondition1";
    private static final String CheckWeight = "CheckWeight";
    /**
     * NOT NULL in CheckCondition and ClientMaster but nullable in CheckTerm.
     */
    private static final String IsActive = "IsActive";

    private static final String ClientAddress = "ClientAddress";
    private static final String ClientId = "ClientId";
    /**
     * Stored by insertClientMasterItem and insertCheckTerm but not read by getClientMaster or
     * getCheckTermList, which pass 0L to their constructors in its place.
     */
    private static final String UpdatedOn = "UpdatedOn";

    private static final String GroupId = "GroupId";
    private static final String IsVerified = "IsVerified";
    private static final String LangCode = "LangCode";
    private static final String ParentId = "ParentId";
    private static final String TermText = "TermText";
    /**
     * getCheckTermTitleList keeps only rows whose value matches 'DETAIL' under LIKE, so 'detail'
     * or 'Detail' also qualify.
     */
    private static final String TermType = "TermType";


    // SyncSchedule table create statement
    private static final String CREATE_TABLE_SYN_TABLE = "CREATE TABLE "
            + TABLE_SYNCSCHEDULE + "(" + Id + " INTEGER NOT NULL CONSTRAINT 'PK_SyncSchedule' PRIMARY KEY AUTOINCREMENT,"
            + LastSyncStatus + " INTEGER NOT NULL,"+ LastSyncTime + " TEXT NOT NULL" + " )";

    // AuditCheck table create statement
    private static final String CREATE_TABLE_AUDIT_CHECK = "CREATE TABLE " + TABLE_AUDIT_CHECK
            + "(" + AuditCheckId + " INTEGER NOT NULL CONSTRAINT 'PK_AuditCheck' PRIMARY KEY AUTOINCREMENT,"
            + Address + " TEXT NOT NULL,"
            + AuditDateTime + " TEXT NOT NULL,"
            + AuditGuid + " TEXT NOT NULL,"
            + ClientName + " TEXT NOT NULL,"
            + FormId + " INTEGER NOT NULL,"
            + FormTitle + " TEXT NOT NULL,"
            + InspectedBy + " TEXT NOT NULL,"
            + Score + " INTEGER NOT NULL,"
            + FireZone + " TEXT ,"
            + GeneralComment + " TEXT ,"
            + MainGroup + " TEXT ,"
            + SubGroup + " TEXT ,"
            + IsSent + " INTEGER NOT NULL DEFAULT 0,"
            + IsValidated + " INTEGER NOT NULL DEFAULT 0,"
            + CreateTemplate + " INTEGER NOT NULL DEFAULT 0,"
            + AuditCreateDateTime + " TEXT NOT NULL DEFAULT '0001-01-01 00:00:00',"
            + Elevation + " REAL ,"
            + Latitude + " REAL ,"
            + Longitude + " REAL ,"
            + CheckSummary + " TEXT ,"
            + BedsPresent + " INTEGER NOT NULL DEFAULT 0,"
            + ConstructionType + " TEXT ,"
            + CoveredArea + " REAL ,"
            + Families + " REAL ,"
            + FloorArea + " REAL ,"
            + GPlusStorey + " REAL ,"
            + Height + " REAL ,"
            + NoOfPeople + " REAL ,"
            + PlotArea + " REAL ,"
            + Rooms + " REAL ,"
            + ConvertedToFullCheck + " INTEGER NOT NULL DEFAULT 0,"
            + IsAQuickCheck + " INTEGER NOT NULL DEFAULT 0,"
            + StartedAsQuickCheck + " INTEGER NOT NULL DEFAULT 0,"
            + AuditShortCode + " TEXT ,"
            + AuditStatus + " TEXT ,"
            + FireSafetyDirectiveNo + " TEXT ,"
            + PreviousNOCDate + " TEXT ,"
            + PreviousNOCNo + " TEXT ,"
            + TemplateApplied + " INTEGER NOT NULL DEFAULT 0 ,"
            + NoOfFloor + " INTEGER ,"
            + " CONSTRAINT 'AK_AuditCheck_AuditGuid' UNIQUE ('AuditGuid') )";

    // AuditLineItem table create statement
    private static final String CREATE_TABLE_AUDIT_LINE = "CREATE TABLE " + TABLE_AUDIT_LINE_ITEM
            + "(" + AuditLineId + " INTEGER NOT NULL CONSTRAINT 'PK_AuditLineItem' PRIMARY KEY AUTOINCREMENT,"
            + ActionRequired + " TEXT ,"
            + AuditGuid + " TEXT NOT NULL,"
            + AuditLineGuid + " TEXT NOT NULL,"
            + CheckStandardId + " INTEGER NOT NULL,"
            + CheckStandardSection + " TEXT ,"
            + CheckStandardText + " TEXT ,"
            + CheckTitle + " TEXT NOT NULL,"
            + DisplayOrder + " INTEGER NOT NULL,"
            + FormId + " INTEGER NOT NULL,"
            + HierarchyNo + " INTEGER NOT NULL,"
            + ParentAuditLineGuid + " TEXT ,"
            + Score + " INTEGER NOT NULL,"
            + ObservationText + " TEXT ,"
            + Acceptable + " INTEGER NOT NULL DEFAULT 0,"
            + ColourCode + " TEXT , "
            + Condition + " TEXT ,"
            + Weight + " REAL , "
            + CheckConditionId + " INTEGER ,"
            + ObservationTextTemplate + " TEXT ,"
            + YesNoUndecided + " INTEGER NOT NULL DEFAULT 0,"
            + CriticalNonCritical + " INTEGER NOT NULL DEFAULT 0,"
            + CategoryTitle + " TEXT ,"
            + " CONSTRAINT  'FK_AuditLineItem_AuditCheck_AuditGuid' FOREIGN KEY ('AuditGuid') REFERENCES 'AuditCheck' ('AuditGuid') ON DELETE CASCADE )" + " " ;

    // MultiMedia table create statement
    private static final String CREATE_TABLE_MULTIMEDIA = "CREATE TABLE " + TABLE_MULTIMEDIA
            + "(" + MultiMediaId + " INTEGER NOT NULL CONSTRAINT 'PK_MultiMedia' PRIMARY KEY AUTOINCREMENT,"
            + AuditGuid + " TEXT NOT NULL,"
            + AuditLineGuid + " TEXT NOT NULL,"
            + AuditLineItemAuditLineId + " INTEGER ,"
            + FilePath + " TEXT ,"
            + GeneralComment + " TEXT ,"
            + MultimediaGuid + " TEXT NOT NULL,"
            + MultimediaName + " TEXT ,"
            + MultimediaType + " TEXT ,"
            + " CONSTRAINT 'FK_MultiMedia_AuditLineItem_AuditLineItemAuditLineId' FOREIGN KEY ('AuditLineItemAuditLineId') REFERENCES 'AuditLineItem' ('AuditLineId') ON DELETE RESTRICT "
            + " )";

    // CheckCondition table create statement
    private static final String CREATE_TABLE_CHECK_CONDITION = "CREATE TABLE " + TABLE_CHECK_CONDITION
            + "(" + Id + " INTEGER NOT NULL CONSTRAINT 'PK_CheckCondition' PRIMARY KEY AUTOINCREMENT,"
            + CheckCondition1 + " TEXT ,"
            + CheckWeight + " REAL ,"
            + ColourCode + " TEXT ,"
            + IsActive + " INTEGER NOT NULL,"
            +Score + " INTEGER "
            + " )";
    // ClientMaster table create statement
    private static final String CREATE_TABLE_CLIENT_MASTER = "CREATE TABLE " + TABLE_CLIENT_MASTER
            + "(" + AppPKId + " INTEGER NOT NULL CONSTRAINT 'PK_ClientMaster' PRIMARY KEY AUTOINCREMENT,"
            + ClientAddress + " TEXT ,"
            + ClientId + " INTEGER NOT NULL,"
            + ClientName + " TEXT ,"
            + IsActive + " INTEGER NOT NULL,"
            + UpdatedOn + " TEXT "
            + " )";
    // CheckTerm table create statement
    private static final String CREATE_TABLE_CHECK_TERM = "CREATE TABLE " + TABLE_CHECK_TERM
            + "(" + Id + " INTEGER NOT NULL CONSTRAINT 'PK_CheckTerm' PRIMARY KEY AUTOINCREMENT, "
            + DisplayOrder + " INTEGER ,"
            + GroupId + " INTEGER ,"
            + IsActive + " INTEGER ,"
            + IsVerified + " INTEGER ,"
            + LangCode + " TEXT ,"
            + ParentId + " INTEGER ,"
            + TermText + " TEXT ,"
            + TermType + " TEXT ,"
            + UpdatedOn + " TEXT "
            + " )" ;


    /**
     * Shared handler, created on the first getmInstance call and handed out on every later one.
     */
    public static DatabaseHandler mInstance;
    /**
     * Builds the handler on the first call and returns the same object afterwards; the context
     * given on later calls is not used. The constructor is private, so this is the only way
     * outside code obtains a handler.
     */
    public static DatabaseHandler getmInstance(Context context){
        if(mInstance==null){
            mInstance = new DatabaseHandler(context);
        }
        return mInstance;
    }

    /**
     * Names the database file and passes DATABASE_VERSION, so raising that constant makes the
     * helper run onUpgrade, which drops every table.
     */
    private DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs after onCreate or onUpgrade on every open. SQLite's foreign_keys setting belongs to a
     * single connection and starts off, so it is turned on here; because each data method closes
     * the database, every call reopens it and passes through this step again.
     */
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        if (!db.isReadOnly()) {
            // Enable foreign key constraints
            db.execSQL("PRAGMA foreign_keys=ON;");
        }
    }

    /**
     * Runs once, when the database has no schema yet; onUpgrade also calls it after dropping the
     * old tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(CREATE_TABLE_AUDIT_CHECK);
        // AuditCheck is created before AuditLineItem and AuditLineItem before MultiMedia, so each
        // referenced table exists before the table that points at it.
        db.execSQL(CREATE_TABLE_AUDIT_LINE);
        db.execSQL(CREATE_TABLE_CHECK_CONDITION);
        db.execSQL(CREATE_TABLE_CHECK_TERM);
        db.execSQL(CREATE_TABLE_CLIENT_MASTER);
        db.execSQL(CREATE_TABLE_MULTIMEDIA);
        db.execSQL(CREATE_TABLE_SYN_TABLE);
    }

    /**
     * Runs when the stored version is lower than DATABASE_VERSION. It copies no data: every table
     * is dropped and onCreate rebuilds empty ones, so all audits, line items, media records and
     * reference lists on the device are lost.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIT_CHECK);
        // Foreign keys are switched on only in onOpen, which runs after this method, so the drops
        // happen without enforcement and their order triggers no CASCADE or RESTRICT.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUDIT_LINE_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_CONDITION);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHECK_TERM);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CLIENT_MASTER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MULTIMEDIA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SYNCSCHEDULE);
        // create new tables
        onCreate(db);
    }
    // ------------------------ "SyncSchedule" table methods

    /**
     * Creating the sync schedule row if none exists yet
     */
    public long setSynchSchedule(SyncScheduled mSyncScheduled)
    {
        // Keeps SyncSchedule to a single row: the insert happens only when getSyncScheduled finds
        // no rows. That call opens and closes the database itself, so it finishes before this
        // method opens its own connection.
        if(getSyncScheduled().size()==0)
        {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(LastSyncStatus, mSyncScheduled.getLastSyncStatus());
            values.put(LastSyncTime, mSyncScheduled.getLastSyncTime());

            // insert row
            long rowId = db.insert(TABLE_SYNCSCHEDULE, null, values);
            db.close();

            // insert returns the new row id, or -1 if SQLite rejects the row; the first row of an
            // empty sequence gets 1.
            return rowId;
        } else
        {
            // 0 tells the caller that a row already existed and nothing was written; a successful
            // insert never returns 0.
            return 0;
        }

    }

    /**
     * Returns every SyncSchedule row, highest Id first, or an empty list when there is none;
     * setSynchSchedule relies on that empty result to decide whether to insert.
     */
    public List<SyncScheduled> getSyncScheduled()
    {
        List<SyncScheduled> syncSchedules = new ArrayList<SyncScheduled>();

        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_SYNCSCHEDULE + " ORDER BY " + Id +" DESC";

        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // Both columns are read as strings and parsed, LastSyncStatus with
                // Integer.parseInt and LastSyncTime with Long.parseLong, so a stored status 1 and
                // time 12345 become 1 and 12345L.
                SyncScheduled syncScheduledNew = new SyncScheduled(Integer.parseInt((c.getString(c.getColumnIndex(LastSyncStatus)))),
                        Long.parseLong((c.getString(c.getColumnIndex(LastSyncTime)))));

                // adding to list
                syncSchedules.add(syncScheduledNew);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return syncSchedules;
    }

    /**
     * Updating the sync schedule row
     */
    public void updateSynchSchedule(SyncScheduled mSyncScheduled) {
        // Updates only the row whose Id is 1; when no such row exists nothing changes. The row
        // inserted by setSynchSchedule gets Id 1 when the table's autoincrement sequence is empty
        // or reset.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(LastSyncStatus, mSyncScheduled.getLastSyncStatus());
        values.put(LastSyncTime, mSyncScheduled.getLastSyncTime());

        // updating row
        db.update(TABLE_SYNCSCHEDULE, values, Id + " = 1", null);
        db.close();
    }

    // ------------------------ "AuditCheck" table methods

    /**
     * Creating an audit check
     */
    public long createQuickAudit(AuditCheck createAc) {
        // Inserts a new audit from the object's getters and returns the new AuditCheckId, or -1
        // when SQLite rejects the row, for instance when another audit already has the same
        // AuditGuid or a NOT NULL column such as Address receives null.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Address, createAc.get_address());
        values.put(AuditDateTime, createAc.get_auditDateTime());
        values.put(AuditGuid, createAc.get_auditGuid());
        values.put(ClientName, createAc.get_clientName());
        values.put(Score, createAc.get_score());

        values.put(FormId, createAc.get_formId());
        values.put(FormTitle, createAc.get_formTitle());
        values.put(InspectedBy, createAc.get_inspectedBy());
        values.put(FireZone, createAc.get_fireZone());
        values.put(GeneralComment, createAc.get_generalComment());
        values.put(MainGroup, createAc.get_mainGroup());
        values.put(SubGroup, createAc.get_subGroup());
        // Booleans are stored as 1 or 0 to match the INTEGER flag columns; readers turn them back
        // with a greater-than-zero test.
        values.put(IsSent, createAc.is_isSent() ? 1 : 0);
        values.put(IsValidated, createAc.is_isValidated() ? 1 : 0);
        values.put(CreateTemplate, createAc.is_createTemplate() ? 1 : 0);
        values.put(AuditCreateDateTime, createAc.get_auditCreateDateTime());
        // The coordinates are boxed as Double so ContentValues stores them as REAL values.
        values.put(Elevation, Double.valueOf(createAc.get_elevation()));
        values.put(Latitude, Double.valueOf(createAc.get_latitude()));
        values.put(Longitude, Double.valueOf(createAc.get_longitude()));
        values.put(CheckSummary, createAc.get_checkSummary());
        values.put(BedsPresent, createAc.isBedspresent() ? 1 : 0);
        values.put(ConstructionType, createAc.getContructionType());
        values.put(CoveredArea, createAc.getCoveredArea());
        values.put(Families, createAc.getFamiliesLiving());
        values.put(FloorArea, createAc.getFloorArea());
        values.put(GPlusStorey, createAc.getGplustorey());
        values.put(Height, createAc.getHeight());
        values.put(NoOfPeople, createAc.getNoofpeople());
        values.put(PlotArea, createAc.getPlotArea());
        values.put(Rooms, createAc.getRooms());
        values.put(ConvertedToFullCheck, createAc.isConvertedToFullCheck() ? 1 : 0);
        values.put(IsAQuickCheck, createAc.isAQuickCheck() ? 1 : 0);
        values.put(StartedAsQuickCheck, createAc.isStartedAsQuickCheck() ? 1 : 0);
        values.put(AuditShortCode, createAc.getAuditShortCode());
        values.put(AuditStatus, createAc.getAuditStatus());
        values.put(FireSafetyDirectiveNo, createAc.getFsDirectiveNo());
        values.put(PreviousNOCDate, createAc.getPrevNOCDate());
        values.put(PreviousNOCNo, createAc.getPrevNOCNo());
        // NoOfFloor is not written here, so it stays NULL until updateQuickAudit sets it.
        values.put(TemplateApplied, createAc.is_templateApplied() ? 1 : 0);


        // insert row
        long rowId = db.insert(TABLE_AUDIT_CHECK, null, values);
        db.close();

        return rowId;
    }

    /**
     * Updating an audit check
     */
    public int updateQuickAudit(AuditCheck createAc) {
        // Rewrites the audit whose AuditGuid matches the object's. AuditGuid itself,
        // AuditCreateDateTime, IsAQuickCheck, StartedAsQuickCheck and AuditShortCode are left out
        // of the values and keep what was stored.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Address, createAc.get_address());
        values.put(AuditDateTime, createAc.get_auditDateTime());
        values.put(ClientName, createAc.get_clientName());
        values.put(Score, createAc.get_score());

        values.put(FormId, createAc.get_formId());
        values.put(FormTitle, createAc.get_formTitle());
        values.put(InspectedBy, createAc.get_inspectedBy());
        values.put(FireZone, createAc.get_fireZone());
        values.put(GeneralComment, createAc.get_generalComment());
        values.put(MainGroup, createAc.get_mainGroup());
        values.put(SubGroup, createAc.get_subGroup());
        values.put(IsSent, createAc.is_isSent() ? 1 : 0);
        values.put(IsValidated, createAc.is_isValidated() ? 1 : 0);
        values.put(CreateTemplate, createAc.is_createTemplate() ? 1 : 0);
        values.put(Elevation, Double.valueOf(createAc.get_elevation()));
        values.put(Latitude, Double.valueOf(createAc.get_latitude()));
        values.put(Longitude, Double.valueOf(createAc.get_longitude()));
        values.put(CheckSummary, createAc.get_checkSummary());
        values.put(BedsPresent, createAc.isBedspresent() ? 1 : 0);
        values.put(ConstructionType, createAc.getContructionType());
        values.put(CoveredArea, createAc.getCoveredArea());
        values.put(Families, createAc.getFamiliesLiving());
        values.put(FloorArea, createAc.getFloorArea());
        values.put(GPlusStorey, createAc.getGplustorey());
        values.put(Height, createAc.getHeight());
        values.put(NoOfPeople, createAc.getNoofpeople());
        values.put(PlotArea, createAc.getPlotArea());
        values.put(Rooms, createAc.getRooms());
        values.put(ConvertedToFullCheck, createAc.isConvertedToFullCheck() ? 1 : 0);
        values.put(AuditStatus, createAc.getAuditStatus());
        values.put(FireSafetyDirectiveNo, createAc.getFsDirectiveNo());
        values.put(PreviousNOCDate, createAc.getPrevNOCDate());
        values.put(PreviousNOCNo, createAc.getPrevNOCNo());
        values.put(TemplateApplied, createAc.is_templateApplied() ? 1 : 0);
        // Unlike createQuickAudit, the floor count is written here.
        values.put(NoOfFloor, createAc.getNooffloor());


        // updating row
        int rows = db.update(TABLE_AUDIT_CHECK, values, AuditGuid + " like ?",
                new String[] { createAc.get_auditGuid() });
        db.close();

        // Counts the audits matched by the LIKE on AuditGuid; with a plain GUID that is 0 or 1
        // because AuditGuid is UNIQUE, and 0 means no audit had that guid.
        return rows;
    }

    /**
     * Reads every audit, newest AuditCheckId first, building one AuditCheck per row. The
     * column-to-argument mapping here is repeated in getAuditCheck, so a change to the AuditCheck
     * constructor or to the table must be made in both.
     */
    public List<AuditCheck> getAuditCheckList() {
        List<AuditCheck> auditCheckList = new ArrayList<AuditCheck>();
        // select all query
        String selectQuery = "SELECT  * FROM " + TABLE_AUDIT_CHECK + " ORDER BY " + AuditCheckId +" DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {

                // Arguments follow the AuditCheck constructor's order, not the table's; two
                // positions with no column get the literals null and false, flags are rebuilt with
                // a greater-than-zero test, and REAL columns go through getString and
                // Float.parseFloat.
                AuditCheck auditCheck = new AuditCheck(c.getInt(c.getColumnIndex(AuditCheckId)),
                        c.getInt(c.getColumnIndex(FormId)),
                        c.getString(c.getColumnIndex(FormTitle)),
                        c.getString(c.getColumnIndex(AuditDateTime)),
                        c.getString(c.getColumnIndex(AuditCreateDateTime)),
                        c.getString(c.getColumnIndex(ClientName)),
                        c.getString(c.getColumnIndex(Address)),
                        c.getString(c.getColumnIndex(InspectedBy)),
                        c.getString(c.getColumnIndex(AuditGuid)),
                        c.getInt(c.getColumnIndex(Score)),
                        null,
                        c.getString(c.getColumnIndex(MainGroup)),
                        c.getString(c.getColumnIndex(SubGroup)),
                        c.getString(c.getColumnIndex(FireZone)),
                        c.getString(c.getColumnIndex(GeneralComment)),
                        c.getInt(c.getColumnIndex(IsValidated)) > 0,
                        c.getInt(c.getColumnIndex(IsSent)) > 0,
                        Float.parseFloat(c.getString(c.getColumnIndex(Latitude))),
                        Float.parseFloat(c.getString(c.getColumnIndex(Longitude))),
                        Float.parseFloat(c.getString(c.getColumnIndex(Elevation))),
                        false,
                        c.getInt(c.getColumnIndex(CreateTemplate)) > 0,
                        c.getString(c.getColumnIndex(CheckSummary)),
                        Float.parseFloat(c.getString(c.getColumnIndex(Height))),
                        Float.parseFloat(c.getString(c.getColumnIndex(Rooms))),
                        Float.parseFloat(c.getString(c.getColumnIndex(Families))),
                        Float.parseFloat(c.getString(c.getColumnIndex(FloorArea))),
                        Float.parseFloat(c.getString(c.getColumnIndex(GPlusStorey))),
                        Float.parseFloat(c.getString(c.getColumnIndex(PlotArea))),
                        Float.parseFloat(c.getString(c.getColumnIndex(CoveredArea))),
                        Float.parseFloat(c.getString(c.getColumnIndex(NoOfPeople))),
                        c.getInt(c.getColumnIndex(BedsPresent)) > 0,
                        c.getString(c.getColumnIndex(ConstructionType)),
                        c.getInt(c.getColumnIndex(StartedAsQuickCheck)) > 0,
                        (c.getInt(c.getColumnIndex(IsAQuickCheck)) > 0),
                        c.getInt(c.getColumnIndex(ConvertedToFullCheck)) > 0,
                        c.getString(c.getColumnIndex(AuditShortCode)),
                        c.getString(c.getColumnIndex(PreviousNOCNo)),
                        c.getString(c.getColumnIndex(PreviousNOCDate)),
                        c.getString(c.getColumnIndex(FireSafetyDirectiveNo)),
                        c.getString(c.getColumnIndex(AuditStatus)),
                        c.getInt(c.getColumnIndex(TemplateApplied)) > 0,
                        c.getInt(c.getColumnIndex(NoOfFloor)));

                // adding to list
                auditCheckList.add(auditCheck);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return auditCheckList;
    }

    /**
     * Returns the audit matching auditGuid under LIKE, or null when none matches; only the first
     * matching row is turned into an object.
     */
    public AuditCheck getAuditCheck(String auditGuid) {
        AuditCheck audCheck = null;
        String selectQuery = "SELECT  * FROM " + TABLE_AUDIT_CHECK + " where " + AuditGuid +
                " like ?";

        SQLiteDatabase db = this.getReadableDatabase();
        // String.valueOf turns a null guid into the text "null", so the query then looks for that
        // literal value.
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(auditGuid) });

        // only the first matching row is read
        if (c.moveToFirst()) {
            audCheck = new AuditCheck(c.getInt(c.getColumnIndex(AuditCheckId)),
                    c.getInt(c.getColumnIndex(FormId)),
                    c.getString(c.getColumnIndex(FormTitle)),
                    c.getString(c.getColumnIndex(AuditDateTime)),
                    c.getString(c.getColumnIndex(AuditCreateDateTime)),
                    c.getString(c.getColumnIndex(ClientName)),
                    c.getString(c.getColumnIndex(Address)),
                    c.getString(c.getColumnIndex(InspectedBy)),
                    c.getString(c.getColumnIndex(AuditGuid)),
                    c.getInt(c.getColumnIndex(Score)),
                    null,
                    c.getString(c.getColumnIndex(MainGroup)),
                    c.getString(c.getColumnIndex(SubGroup)),
                    c.getString(c.getColumnIndex(FireZone)),
                    c.getString(c.getColumnIndex(GeneralComment)),
                    c.getInt(c.getColumnIndex(IsValidated)) > 0,
                    c.getInt(c.getColumnIndex(IsSent)) > 0,
                    Float.parseFloat(c.getString(c.getColumnIndex(Latitude))),
                    Float.parseFloat(c.getString(c.getColumnIndex(Longitude))),
                    Float.parseFloat(c.getString(c.getColumnIndex(Elevation))),
                    false,
                    c.getInt(c.getColumnIndex(CreateTemplate)) > 0,
                    c.getString(c.getColumnIndex(CheckSummary)),
                    Float.parseFloat(c.getString(c.getColumnIndex(Height))),
                    Float.parseFloat(c.getString(c.getColumnIndex(Rooms))),
                    Float.parseFloat(c.getString(c.getColumnIndex(Families))),
                    Float.parseFloat(c.getString(c.getColumnIndex(FloorArea))),
                    Float.parseFloat(c.getString(c.getColumnIndex(GPlusStorey))),
                    Float.parseFloat(c.getString(c.getColumnIndex(PlotArea))),
                    Float.parseFloat(c.getString(c.getColumnIndex(CoveredArea))),
                    Float.parseFloat(c.getString(c.getColumnIndex(NoOfPeople))),
                    c.getInt(c.getColumnIndex(BedsPresent)) > 0,
                    c.getString(c.getColumnIndex(ConstructionType)),
                    c.getInt(c.getColumnIndex(StartedAsQuickCheck)) > 0,
                    (c.getInt(c.getColumnIndex(IsAQuickCheck)) > 0),
                    c.getInt(c.getColumnIndex(ConvertedToFullCheck)) > 0,
                    c.getString(c.getColumnIndex(AuditShortCode)),
                    c.getString(c.getColumnIndex(PreviousNOCNo)),
                    c.getString(c.getColumnIndex(PreviousNOCDate)),
                    c.getString(c.getColumnIndex(FireSafetyDirectiveNo)),
                    c.getString(c.getColumnIndex(AuditStatus)),
                    c.getInt(c.getColumnIndex(TemplateApplied)) > 0,
                    c.getInt(c.getColumnIndex(NoOfFloor)));
        }
        c.close();
        db.close();
        return audCheck;
    }

    // ------------------------ "AuditLineItem" table methods

    /**
     * Creating an audit line item
     */
    public long createAuditLineItem(AuditLineItem auditLineItem) {
        // Inserts one line and returns its AuditLineId, or -1 if SQLite rejects it. With foreign
        // keys on, its AuditGuid must already belong to an AuditCheck row, so an audit has to be
        // created before its lines.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ActionRequired, auditLineItem.get_actionRequired());
        values.put(AuditGuid, auditLineItem.get_auditGuid());
        values.put(AuditLineGuid, auditLineItem.get_auditLineGuid());
        values.put(CheckStandardId, auditLineItem.get_standardId());
        values.put(CheckStandardSection, auditLineItem.get_standardSection());
        values.put(CheckStandardText, auditLineItem.get_standardText());
        values.put(CheckTitle, auditLineItem.get_checkTitle());
        values.put(DisplayOrder, auditLineItem.get_dispOrder());
        values.put(FormId, auditLineItem.get_formId());
        values.put(HierarchyNo, auditLineItem.get_hierNo());
        values.put(ParentAuditLineGuid, auditLineItem.get_parentAuditLineGuid());
        values.put(Score, auditLineItem.get_score());
        values.put(ObservationText, auditLineItem.get_observationText());
        values.put(Acceptable, auditLineItem.is_acceptable() ? 1 : 0);
        values.put(ColourCode, auditLineItem.get_colourCode());
        values.put(Condition, auditLineItem.get_condition());
        // Weight is boxed as Double to be stored in the REAL column.
        values.put(Weight, Double.valueOf(auditLineItem.get_weight()));
        values.put(CheckConditionId, auditLineItem.get_checkconditionId());
        values.put(ObservationTextTemplate, auditLineItem.get_observationTextTemplate());
        values.put(YesNoUndecided, auditLineItem.get_yesnoundecided());
        values.put(CriticalNonCritical, auditLineItem.get_criticalNonCritical());
        values.put(CategoryTitle, auditLineItem.getCategoryTitle());

        // insert row
        long rowId = db.insert(TABLE_AUDIT_LINE_ITEM, null, values);

        db.close();

        return rowId;
    }

    /**
     * Returns the lines whose AuditGuid matches the given audit's guid, ordered by HierarchyNo
     * ascending; an audit with no lines gives an empty list.
     */
    public List<AuditLineItem> getAuditLineItemList(AuditCheck mAuditCheck) {
        List<AuditLineItem> auditLineItemList = new ArrayList<AuditLineItem>();
        String selectQuery = "SELECT  * FROM " + TABLE_AUDIT_LINE_ITEM + " where " +  AuditGuid +
                " like ? " + " ORDER BY " + HierarchyNo + "  ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(mAuditCheck.get_auditGuid()) });

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                // Same column mapping as getAuditLineItem; constructor positions the table doesn't
                // hold receive three nulls, false, true and one more null, and Weight is rebuilt
                // with Double.parseDouble.
                AuditLineItem auditLineItem = new AuditLineItem(c.getInt(c.getColumnIndex(AuditLineId)),
                        c.getString(c.getColumnIndex(CheckTitle)),
                        c.getInt(c.getColumnIndex(HierarchyNo)),
                        c.getInt(c.getColumnIndex(DisplayOrder)),
                        c.getString(c.getColumnIndex(ObservationTextTemplate)),
                        c.getString(c.getColumnIndex(ObservationText)),
                        c.getString(c.getColumnIndex(CheckStandardText)),
                        c.getString(c.getColumnIndex(CheckStandardSection)),
                        c.getInt(c.getColumnIndex(CheckStandardId)),
                        c.getString(c.getColumnIndex(ActionRequired)),
                        c.getInt(c.getColumnIndex(FormId)),
                        c.getString(c.getColumnIndex(AuditGuid)),
                        c.getString(c.getColumnIndex(AuditLineGuid)),
                        c.getString(c.getColumnIndex(ParentAuditLineGuid)),
                        c.getInt(c.getColumnIndex(Score)),
                        c.getInt(c.getColumnIndex(YesNoUndecided)),
                        c.getInt(c.getColumnIndex(CriticalNonCritical)),
                        c.getInt(c.getColumnIndex(Acceptable)) > 0,
                        Double.parseDouble(c.getString(c.getColumnIndex(Weight))),
                        c.getString(c.getColumnIndex(Condition)),
                        c.getString(c.getColumnIndex(ColourCode)),
                        null,
                        null,
                        null,
                        false,
                        true,
                        c.getInt(c.getColumnIndex(CheckConditionId)),
                        null,
                        c.getString(c.getColumnIndex(CategoryTitle)));

                // adding to list
                auditLineItemList.add(auditLineItem);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        return auditLineItemList;
    }

    /**
     * Looks up a line by AuditLineGuid. If several rows match, the loop overwrites the result each
     * time, so the last row read wins; no match, or any exception while reading, returns null.
     */
    public AuditLineItem getAuditLineItem(String auditlineGuid) {
        AuditLineItem audLineItem = null;
        try
        {
            String selectQuery = "SELECT  * FROM " + TABLE_AUDIT_LINE_ITEM + " where " + AuditLineGuid +
                    " like ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(auditlineGuid) });

            // looping through all rows, keeping the last one
            if (c.moveToFirst()) {
                do {
                    audLineItem = new AuditLineItem(c.getInt(c.getColumnIndex(AuditLineId)),
                            c.getString(c.getColumnIndex(CheckTitle)),
                            c.getInt(c.getColumnIndex(HierarchyNo)),
                            c.getInt(c.getColumnIndex(DisplayOrder)),
                            c.getString(c.getColumnIndex(ObservationTextTemplate)),
                            c.getString(c.getColumnIndex(ObservationText)),
                            c.getString(c.getColumnIndex(CheckStandardText)),
                            c.getString(c.getColumnIndex(CheckStandardSection)),
                            c.getInt(c.getColumnIndex(CheckStandardId)),
                            c.getString(c.getColumnIndex(ActionRequired)),
                            c.getInt(c.getColumnIndex(FormId)),
                            c.getString(c.getColumnIndex(AuditGuid)),
                            c.getString(c.getColumnIndex(AuditLineGuid)),
                            c.getString(c.getColumnIndex(ParentAuditLineGuid)),
                            c.getInt(c.getColumnIndex(Score)),
                            c.getInt(c.getColumnIndex(YesNoUndecided)),
                            c.getInt(c.getColumnIndex(CriticalNonCritical)),
                            c.getInt(c.getColumnIndex(Acceptable)) > 0,
                            Double.parseDouble(c.getString(c.getColumnIndex(Weight))),
                            c.getString(c.getColumnIndex(Condition)),
                            c.getString(c.getColumnIndex(ColourCode)),
                            null,
                            null,
                            null,
                            false,
                            true,
                            c.getInt(c.getColumnIndex(CheckConditionId)),
                            null,
                            c.getString(c.getColumnIndex(CategoryTitle)));
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e)
        {
            // The exception is only printed; the caller sees null, the same as for a guid that
            // matches no line.
            e.printStackTrace();
        }
        return audLineItem;
    }

    /**
     * Updating a auditLineItem
     */
    public int updateAuditLineItem(AuditLineItem auditLineItem) {
        // Rewrites every column of the line matched by AuditLineGuid, including AuditGuid. A
        // changed AuditGuid has to name an existing audit once foreign keys are on, or SQLite
        // rejects the update.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(ActionRequired, auditLineItem.get_actionRequired());
        values.put(AuditGuid, auditLineItem.get_auditGuid());
        values.put(AuditLineGuid, auditLineItem.get_auditLineGuid());
        values.put(CheckStandardId, auditLineItem.get_standardId());
        values.put(CheckStandardSection, auditLineItem.get_standardSection());
        values.put(CheckStandardText, auditLineItem.get_standardText());
        values.put(CheckTitle, auditLineItem.get_checkTitle());
        values.put(DisplayOrder, auditLineItem.get_dispOrder());
        values.put(FormId, auditLineItem.get_formId());
        values.put(HierarchyNo, auditLineItem.get_hierNo());
        values.put(ParentAuditLineGuid, auditLineItem.get_parentAuditLineGuid());
        values.put(Score, auditLineItem.get_score());
        values.put(ObservationText, auditLineItem.get_observationText());
        values.put(Acceptable, auditLineItem.is_acceptable() ? 1 : 0);
        values.put(ColourCode, auditLineItem.get_colourCode());
        values.put(Condition, auditLineItem.get_condition());
        values.put(Weight, Double.valueOf(auditLineItem.get_weight()));
        values.put(CheckConditionId, auditLineItem.get_checkconditionId());
        values.put(ObservationTextTemplate, auditLineItem.get_observationTextTemplate());
        values.put(YesNoUndecided, auditLineItem.get_yesnoundecided());
        values.put(CriticalNonCritical, auditLineItem.get_criticalNonCritical());
        values.put(CategoryTitle, auditLineItem.getCategoryTitle());

        // updating row
        int rows = db.update(TABLE_AUDIT_LINE_ITEM, values, AuditLineGuid + " like ?",
                new String[] { auditLineItem.get_auditLineGuid() });
        db.close();

        // The count of lines matched by the guid; 0 means none matched and nothing changed.
        return rows;
    }

    // ------------------------ "Multimedia items" table methods

    /**
     * Creating a multimedia item
     */
    public long createMultimediaItem(MultiMedia multiMedia) {
        // Inserts a media record and returns its MultiMediaId, or -1 when rejected. Only
        // AuditLineItemAuditLineId is checked against another table: when non-null it must equal
        // an existing AuditLineId.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(AuditGuid, multiMedia.get_auditGuid());
        values.put(AuditLineGuid, multiMedia.get_auditLineGuid());
        values.put(AuditLineItemAuditLineId, multiMedia.getAuditLineItemAuditLineId());
        values.put(FilePath, multiMedia.get_filePath());
        values.put(GeneralComment, multiMedia.get_generalComment());
        values.put(MultimediaGuid, multiMedia.get_multiMediaGuid());
        values.put(MultimediaName, multiMedia.get_mmName());
        values.put(MultimediaType, multiMedia.get_mmType());

        // insert row
        long rowId = db.insert(TABLE_MULTIMEDIA, null, values);

        db.close();

        return rowId;
    }

    /**
     * Looks up a media record by MultimediaGuid; with several matches the last one read is
     * returned, and no match or an exception gives null.
     */
    public MultiMedia getMultimediaItem(String multimediaGuid)
    {
        MultiMedia multiMedia = null;

        try
        {
            String selectQuery = "SELECT  * FROM " + TABLE_MULTIMEDIA + " where " + MultimediaGuid +
                    " like ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(multimediaGuid) });

            // looping through all rows, keeping the last one
            if (c.moveToFirst()) {
                do {
                    // FilePath fills two consecutive constructor arguments, and
                    // AuditLineItemAuditLineId is read with getString even though the column is
                    // INTEGER.
                    multiMedia = new MultiMedia(c.getInt(c.getColumnIndex(MultiMediaId)), c.getString(c.getColumnIndex(MultimediaGuid)),
                            c.getString(c.getColumnIndex(AuditGuid)), c.getString(c.getColumnIndex(AuditLineGuid)),
                            c.getString(c.getColumnIndex(GeneralComment)), c.getString(c.getColumnIndex(MultimediaType)),
                            c.getString(c.getColumnIndex(MultimediaName)), c.getString(c.getColumnIndex(FilePath)),
                            c.getString(c.getColumnIndex(FilePath)),
                            c.getString(c.getColumnIndex(AuditLineItemAuditLineId)));


                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiMedia;
    }

    /**
     * Chooses the filter by the first argument: a non-blank auditguid selects all media of that
     * audit and auditLineGuid is ignored; only a blank auditguid lets auditLineGuid decide, so
     * ("", "L1") returns the media of line L1. A null auditguid throws inside the try and the
     * empty list is returned.
     */
    public List<MultiMedia> getMultimediaItems(String auditguid, String auditLineGuid) {
        List<MultiMedia> multiMediaList = new ArrayList<MultiMedia>();

        try
        {
            String selectQuery = null;
            String selectArg = null;
            if(!auditguid.trim().isEmpty())
            {
                selectQuery = "SELECT  * FROM " + TABLE_MULTIMEDIA + " where " + AuditGuid +
                        " like ?";
                selectArg = auditguid;
            } else
            {
                selectQuery = "SELECT  * FROM " + TABLE_MULTIMEDIA + " where " + AuditLineGuid
                        + " like ?";
                // String.valueOf makes a null auditLineGuid the text "null".
                selectArg = String.valueOf(auditLineGuid);
            }

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[] { selectArg });

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    MultiMedia multiMedia = new MultiMedia(c.getInt(c.getColumnIndex(MultiMediaId)), c.getString(c.getColumnIndex(MultimediaGuid)),
                            c.getString(c.getColumnIndex(AuditGuid)), c.getString(c.getColumnIndex(AuditLineGuid)),
                            c.getString(c.getColumnIndex(GeneralComment)), c.getString(c.getColumnIndex(MultimediaType)),
                            c.getString(c.getColumnIndex(MultimediaName)), c.getString(c.getColumnIndex(FilePath)),
                            c.getString(c.getColumnIndex(FilePath)),
                            c.getString(c.getColumnIndex(AuditLineItemAuditLineId)));

                    // adding to list
                    multiMediaList.add(multiMedia);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return multiMediaList;
    }

    /**
     * Returns how many media rows match, not a boolean: three matching rows give 3, none gives 0.
     * The filter is chosen as in getMultimediaItems, and an exception returns the count reached, 0
     * if it failed before reading.
     */
    public int hasMultimediaItems(String auditguid, String auditLineGuid) {
        int items=0;
        try
        {
            String selectQuery = null;
            String selectArg = null;
            if(!auditguid.trim().isEmpty())
            {
                selectQuery = "SELECT  * FROM " + TABLE_MULTIMEDIA + " where " + AuditGuid +
                        " like ?";
                selectArg = auditguid;
            } else
            {
                // This branch selects only AuditLineGuid; the columns don't matter because only
                // the rows are counted.
                selectQuery = "SELECT  AuditLineGuid FROM " + TABLE_MULTIMEDIA + " where " + AuditLineGuid
                        + " like ?";
                selectArg = String.valueOf(auditLineGuid);
            }

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, new String[] { selectArg });

            // counting all matching rows
            if (c.moveToFirst()) {
                do {
                    items++;
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }

    /**
     * Deleting an audit check
     */
    public int deleteCheck(String auditguid) {
        // Deletes audits matched by AuditGuid and returns how many were removed. With foreign keys
        // on, their line items go by CASCADE, but the delete fails if any of those lines is still
        // referenced by a MultiMedia row through AuditLineItemAuditLineId, so such media must be
        // deleted first; that failure propagates to the caller.
        SQLiteDatabase db = this.getWritableDatabase();

        // delete row
        int rows = db.delete(TABLE_AUDIT_CHECK, AuditGuid + " like ?",
                new String[] { auditguid });


        db.close();
        return rows;
    }

    /**
     * Deleting audit line items
     */
    public int deleteAuditLineItem(String auditguid, String auditLineGuid) {
        // Deletes by audit when auditguid is non-blank, otherwise by line when auditLineGuid is
        // non-blank; if both are blank nothing is deleted and 0 is returned. A RESTRICT failure
        // from a referencing media row, or a null argument, is printed and also returns 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int rows=0;

        try
        {
            // delete row
            if (!auditguid.trim().isEmpty())
            {
                rows = db.delete(TABLE_AUDIT_LINE_ITEM, AuditGuid + " like ?",
                        new String[]{auditguid});
            }
            else if (!auditLineGuid.trim().isEmpty())
            {
                rows = db.delete(TABLE_AUDIT_LINE_ITEM, AuditLineGuid + " like ?",
                        new String[]{auditLineGuid});
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        // Sits outside the try so the connection is closed whether or not the delete failed.
        db.close();

        return rows;
    }

    /**
     * Deleting multimedia items
     */
    public int deleteMultimediaItems(String auditguid, String auditLineGuid) {
        // Same choice of filter as deleteAuditLineItem: audit first, then line, 0 when both are
        // blank. Deleting these rows removes the RESTRICT references that would otherwise block
        // deleting the matching line items or audit.
        SQLiteDatabase db = this.getWritableDatabase();
        int rows=0;

        // delete row
        if (!auditguid.trim().isEmpty())
        {
            rows = db.delete(TABLE_MULTIMEDIA, AuditGuid + " like ?",
                    new String[] { auditguid });
        }
        else if (!auditLineGuid.trim().isEmpty())
        {
            rows = db.delete(TABLE_MULTIMEDIA, AuditLineGuid + " like ?",
                    new String[] { auditLineGuid });
        }

        db.close();
        return rows;
    }

    /**
     * Deleting multimedia item
     */
    public int deleteMultimediaItem(String multimediaGuid) {
        // Deletes media rows matched by MultimediaGuid under LIKE; a blank guid deletes nothing
        // and returns 0.
        SQLiteDatabase db = this.getWritableDatabase();
        int rows=0;

        // delete row
        if (!multimediaGuid.trim().isEmpty())
        {
            rows = db.delete(TABLE_MULTIMEDIA, MultimediaGuid + " like ?",
                    new String[] { multimediaGuid });
        }

        db.close();
        return rows;
    }

    /**
     * Empties ClientMaster with an unconditional DELETE. The table's autoincrement counter in
     * sqlite_sequence is kept, so new AppPKId values continue after the last one unless updateSeq
     * resets it.
     */
    public void trunClientMaster()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from " + TABLE_CLIENT_MASTER);

        db.close();
    }

    /**
     * Adds one client and returns its AppPKId, or -1 when rejected; ClientId and IsActive are NOT
     * NULL, and IsActive is stored as 1 or 0.
     */
    public long insertClientMasterItem(ClientMaster clientMaster) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.ClientAddress, clientMaster.getClientAddress());
        values.put(DatabaseHandler.ClientId, clientMaster.getClientId());
        values.put(DatabaseHandler.ClientName, clientMaster.getClientName());
        values.put(DatabaseHandler.IsActive, clientMaster.isActive()?1:0);
        values.put(DatabaseHandler.UpdatedOn, clientMaster.getUpdatedOn());


        // insert row
        long rowId = db.insert(TABLE_CLIENT_MASTER, null, values);

        db.close();

        return rowId;
    }

    /**
     * Returns all clients in the order SQLite reads them; an exception is printed and the clients
     * built up to that point are returned.
     */
    public List<ClientMaster> getClientMaster() {
        List<ClientMaster> clientMasterList = new ArrayList<ClientMaster>();

        try
        {
            String selectQuery = "SELECT  * FROM " + TABLE_CLIENT_MASTER;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    // 0L goes in the last constructor position; the stored UpdatedOn text is not
                    // read.
                    ClientMaster clientMaster = new ClientMaster(c.getInt(c.getColumnIndex(DatabaseHandler.AppPKId)),
                            c.getInt(c.getColumnIndex(DatabaseHandler.ClientId)),
                            c.getString(c.getColumnIndex(DatabaseHandler.ClientName)),
                            c.getString(c.getColumnIndex(DatabaseHandler.ClientAddress)),
                            c.getInt(c.getColumnIndex(DatabaseHandler.IsActive))>0,
                            0L);

                    // adding to list
                    clientMasterList.add(clientMaster);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientMasterList;
    }

    /**
     * Empties CheckTerm the same way; updateSeq with this table's name restarts its Id sequence.
     */
    public void trunCheckTerm()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from " + TABLE_CHECK_TERM);

        db.close();
    }

    /**
     * Inserts one term and returns its Id, or -1 when SQLite rejects the row.
     */
    public long insertCheckTerm(CheckTerm checkTerm) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.DisplayOrder, checkTerm.getDisplayOrder());
        values.put(DatabaseHandler.GroupId, checkTerm.getGroupId());
        // IsActive and IsVerified are put as booleans, which Android binds as 1 or 0, so
        // getCheckTermList's greater-than-zero test reads them back correctly.
        values.put(DatabaseHandler.IsActive, checkTerm.isActive());
        values.put(DatabaseHandler.IsVerified, checkTerm.isVerified());
        values.put(DatabaseHandler.LangCode, checkTerm.getLangCode());
        values.put(DatabaseHandler.ParentId, checkTerm.getParentId());
        values.put(DatabaseHandler.TermText, checkTerm.getTermText());
        values.put(DatabaseHandler.TermType, checkTerm.getTermType());
        values.put(DatabaseHandler.UpdatedOn, checkTerm.getUpdatedOn());


        // insert row
        long rowId = db.insert(TABLE_CHECK_TERM, null, values);

        db.close();

        return rowId;
    }

    /**
     * Returns every term in the order SQLite reads them; as in the other readers, an exception
     * yields the terms read so far.
     */
    public List<CheckTerm> getCheckTermList() {
        List<CheckTerm> checkTermList = new ArrayList<CheckTerm>();

        try
        {
            String selectQuery = "SELECT  * FROM " + TABLE_CHECK_TERM;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    // Nullable INTEGER columns are read with getInt; 0L fills the eighth argument
                    // and UpdatedOn is not read.
                    CheckTerm checkTerm = new CheckTerm(c.getInt(c.getColumnIndex(Id)),
                            c.getInt(c.getColumnIndex(IsActive))>0,
                            c.getString(c.getColumnIndex(LangCode)),
                            c.getInt(c.getColumnIndex(GroupId)),
                            c.getString(c.getColumnIndex(TermText)),
                            c.getString(c.getColumnIndex(TermType)),
                            c.getInt(c.getColumnIndex(ParentId)),
                            0L,
                            c.getInt(c.getColumnIndex(DisplayOrder)),
                            c.getInt(c.getColumnIndex(IsVerified))>0);

                    // adding to list
                    checkTermList.add(checkTerm);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkTermList;
    }

    /**
     * Collects only TermText values, in table order, from rows typed DETAIL; an exception returns
     * the texts gathered so far.
     */
    public List<String> getCheckTermTitleList() {
        List<String> checkTermTitleList = new ArrayList<String>();

        try
        {
            String selectQuery = "SELECT  " + TermText + " FROM " + TABLE_CHECK_TERM
                    + " where " + TermType + " like 'DETAIL'";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    checkTermTitleList.add(c.getString(c.getColumnIndex(TermText)));
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkTermTitleList;
    }

    /**
     * Empties CheckCondition without touching its autoincrement counter.
     */
    public void trunCheckCondition()
    {
        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("delete from " + TABLE_CHECK_CONDITION);

        db.close();
    }

    /**
     * Adds one condition and returns its Id or -1; IsActive is stored as 1 or 0 and CheckWeight is
     * boxed as Double for the REAL column.
     */
    public long insertCheckCondition(CheckCondition checkCondition) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DatabaseHandler.CheckCondition1, checkCondition.getCheckCondition1());
        values.put(DatabaseHandler.CheckWeight, Double.valueOf(checkCondition.getCheckWeight()));
        values.put(DatabaseHandler.ColourCode, checkCondition.getColourCode());
        values.put(DatabaseHandler.IsActive, checkCondition.isActive()?1:0);
        values.put(DatabaseHandler.Score, checkCondition.getScore());


        // insert row
        long rowId = db.insert(TABLE_CHECK_CONDITION, null, values);

        db.close();

        return rowId;
    }

    /**
     * Returns every condition; unlike the audit readers, CheckWeight is read directly with
     * getDouble rather than parsed from text.
     */
    public List<CheckCondition> getCheckCondition() {
        List<CheckCondition> checkConditionList = new ArrayList<CheckCondition>();

        try
        {
            String selectQuery = "SELECT  * FROM " + TABLE_CHECK_CONDITION;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (c.moveToFirst()) {
                do {
                    CheckCondition checkCondition = new CheckCondition(c.getInt(c.getColumnIndex(Id)),
                            c.getInt(c.getColumnIndex(Score)),
                            c.getDouble(c.getColumnIndex(CheckWeight)),
                            c.getString(c.getColumnIndex(CheckCondition1)),
                            c.getString(c.getColumnIndex(ColourCode)),
                            c.getInt(c.getColumnIndex(IsActive))>0);

                    // adding to list
                    checkConditionList.add(checkCondition);
                } while (c.moveToNext());
            }

            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return checkConditionList;
    }

    /**
     * Sets the sqlite_sequence counter of matching tables to 0. AUTOINCREMENT then hands out one
     * more than the larger of that counter and the highest id still in the table, so after
     * trunClientMaster and updateSeq("ClientMaster") the next client gets AppPKId 1, while a table
     * still holding id 5 continues at 6.
     */
    public void updateSeq(String tablename) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The name is matched with LIKE, so case is ignored and a % in the argument resets several
        // tables at once; a table that has never had an insert has no sqlite_sequence row, and
        // nothing changes for it.
        db.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name like ?", new Object[] { String.valueOf(tablename) });

        db.close();
    }
}
