/*
 * Declares the vault's storage contract, which Common.getDatabaseObject builds from the host's
 * class. Accounts are keyed by activation code and journal entries by bin value.
 */
package com.dorlatec.mirilib.common;

import java.util.List;

/**
 * Storage of the vault records and journal entries; the host app names its implementation in
 * Common.DB_CLASS.
 */
public interface MiriDB {
    void addRecord(MiriVO miriVO);

    MiriVO getRecordByActivationCode(String activationCode);

    void addJournalRecord(MiriJournalVO miriJournalVO);

    /**
     * Common.reload numbers accounts from 1 in the order this list returns them, so that order
     * fixes each account's position.
     */
    List<MiriVO> getAllRecords();

    int updateRecordByActivationCode(String activationCode, MiriVO miriVO);

    int updateRecordByBinValue(String binvalue, MiriJournalVO miriJournalVO);

    int updateRecordByBinValue(String binvalue, String newbinvalue, MiriJournalVO miriJournalVO);

    MiriJournalVO getRecordByBinValue(String binvalue);

    int getrecordsCount();

    /**
     * PasswordActivity calls this with the account's activation code after too many wrong
     * passwords.
     */
    void deleteRecord(String activationCode);

    void deleteJournalRecord(String binvalue);

    void deleteAllRecords();

    void deleteJournalRecordByActivationCode(String activationCodeOld);

    void updateSeedData(String activationCodeOld, String activationCode, String newSeed, int remainingMonths, String expiryDate, String actNumber);

    List<MiriJournalVO> getAllJournalRecords(String activationCode);
}
