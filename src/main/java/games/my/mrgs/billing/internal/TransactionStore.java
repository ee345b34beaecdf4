/*
 * Keeps a list of maps, each pairing a transaction id with a user id, in memory and persists it as
 * an encoded JSON file under the pasteboard directory. The constructor loads the file.
 * addTransaction appends an entry and rewrites the whole file, and hasTransaction checks
 * membership, reloading from disk when the memory list is empty. Access to the list in those two
 * methods is serialized on one lock.
 */
package games.my.mrgs.billing.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import games.my.mrgs.MRGS;
import games.my.mrgs.MRGSList;
import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSMap;
import games.my.mrgs.internal.MRGSDefine;
import games.my.mrgs.utils.MRGSFileManager;
import games.my.mrgs.utils.MRGSJson;
import games.my.mrgs.utils.MRGSStringUtils;
import games.my.mrgs.utils.optional.Optional;

import java.nio.charset.StandardCharsets;

/**
 * Сохраняет/Хранит текущие транзакции
 */
@Deprecated
public final class TransactionStore {

    /**
     * Guards reads and writes of the transactions list in hasTransaction and addTransaction.
     */
    private final Object lock = new Object();
    private MRGSList transactions;

    public TransactionStore() {
        final Optional<MRGSList> transactionsOptional = loadTransactions();
        this.transactions = transactionsOptional.isPresent() ? transactionsOptional.get() : new MRGSList();
    }

    public void saveTransactions(@Nullable final MRGSList transactions){
        MRGSLog.function();

        // A null or empty list is never written, so the stored file is never emptied by this
        // method.
        if (transactions == null || transactions.size() == 0)
            return;

        final String plainJsonString = MRGSJson.stringWithList(transactions);
        final byte[] plainBytes = plainJsonString.getBytes(StandardCharsets.UTF_8);
        // The list is serialized to UTF-8 JSON, encoded with a fixed key from MRGSDefine, and
        // overwrites the file.
        final byte[] encryptedBytes = MRGS.encode(plainBytes, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());
        MRGSFileManager.writeFile(encryptedBytes, getFilePath());
    }

    @NonNull
    public Optional<MRGSList> loadTransactions(){
        MRGSLog.function();

        // A missing file gives empty. A decode failure logs and gives empty, and unparsable JSON
        // also ends as empty.
        final byte[] encodeBytes = MRGSFileManager.readFile(getFilePath());

        if (encodeBytes == null)
            return Optional.empty();

        final byte[] decodeBytes = MRGS.decode(encodeBytes, MRGSDefine.show_encript_string(MRGSDefine.PASTEBOARD_ENCRYPT_USERS).getBytes());

        if (decodeBytes == null) {
            MRGSLog.error("loadSkuDeveloperPayload can not decode payload");
            return Optional.empty();
        }

        final String string = new String(decodeBytes, StandardCharsets.UTF_8);
        return Optional.ofNullable(MRGSJson.listWithString(string));
    }

    public boolean hasTransaction(@NonNull final String transactionId, @NonNull final String userId) {

        // An empty transaction id or user id is never found.
        if (MRGSStringUtils.isEmpty(transactionId) || MRGSStringUtils.isEmpty(userId)) {
            return false;
        }

        synchronized (lock) {
            // An empty in-memory list triggers a reload from disk before the check.
            if (transactions == null || transactions.size() == 0) {
                final Optional<MRGSList> transactionsOptional = loadTransactions();
                this.transactions = transactionsOptional.isPresent() ? transactionsOptional.get() : new MRGSList();
            }
            MRGSMap payload = new MRGSMap();
            payload.addObject("transaction", transactionId);
            payload.addObject("userId", userId);
            // Matches by map equality, so an entry counts only when both the transaction id and
            // the user id equal the stored ones.
            return transactions.contains(payload);
        }
    }

    public void addTransaction(@NonNull final String transactionId, final String userId){
        MRGSLog.function();

        // Only the transaction id is checked. A null or empty user id is still stored, but
        // hasTransaction can never match that entry. Repeated ids are appended again.
        if (MRGSStringUtils.isEmpty(transactionId))
            return;

        synchronized (lock) {
            MRGSMap payload = new MRGSMap();
            payload.addObject("transaction", transactionId);
            payload.addObject("userId", userId);
            this.transactions.add(payload);
            saveTransactions(this.transactions);
        }
    }

    @NonNull
    public String getFilePath(){
        // The file name is fixed and sits in the pasteboard directory.
        return MRGSFileManager.getPastboardPath() + "transactions.dat";
    }

}
