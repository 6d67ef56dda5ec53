/*
 * Finds which of ten numbered user paper types a printer offers by reading SNMP values under a
 * fixed OID base. queryUserTypes runs one UserTypeTask per slot on a thread pool. Each task reads
 * its slot's availability code and, when that code is YES, fetches the slot's name and pairs it
 * with a key built from the USER_TYPE key and the slot number. isSupported reads only slot 1 and
 * counts any non-empty reply as support. Errors are logged, and callers get an empty list or false
 * instead.
 */
package printer.paper;

import com.selletor.dse.ebridge.acme.common.main.settings.PaperTypeSettingsActivity;
import com.selletor.dse.ebridge.acme.common.network.SNMPHelper;
import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class PaperTypeProbe {

    private static final String BGO = "1.3.6.1.4.1.1129.2.3.50.1.3.44.1.1";
    /**
     * Slot n's availability is read at this prefix plus .n, so slot 4 gives BGO.2.1.4; names use
     * MediaName the same way.
     */
    private static final String DeviceConfigurationMediaTable = BGO + ".2.1";
    private static final String MediaName = BGO + ".4.1";

    /**
     * Wraps plain media names as entries with an empty display name and the media name as key; an
     * empty input gives an empty list.
     */
    public static List<PaperTypeInfo> toPaperTypes(List<String> mediaNames) {
        List<PaperTypeInfo> paperTypes = new ArrayList<>();
        for (String name : mediaNames) {
            paperTypes.add(new PaperTypeInfo("", name));
        }
        return paperTypes;
    }

    public static List<PaperTypeInfo> queryUserTypes(String host) {
        ExecutorService executor = Executors.newFixedThreadPool(10);
        List<UserTypeTask> tasks = new ArrayList<>();
        // Slots are numbered 1 through 10 inclusive, one task each, matching the ten pool threads.
        for (int i = 1; i < 11; i++) {
            tasks.add(new UserTypeTask(host, i));
        }
        try {
            List<Future<PaperTypeInfo>> results = executor.invokeAll(tasks);
            // invokeAll waits for every task, so this get only rethrows slot 1's failure first. A
            // failed slot also makes the loop's get throw, and the whole call then returns an
            // empty list.
            results.get(0).get();

            List<PaperTypeInfo> userTypes = new ArrayList<>();
            for (Future<PaperTypeInfo> userType : results) {
                // A null result means the slot was not reported as available.
                if (userType.get() != null) {
                    userTypes.add(userType.get());
                }
            }
            return userTypes;
        } catch (ExecutionException e) {
            Logger.logException(e);
        } catch (InterruptedException e) {
            Logger.logInterrupted(e);
        } finally {
            executor.shutdown();
        }
        return new ArrayList<>();
    }

    public static boolean isSupported(String host) {
        ExecutorService executor = Executors.newFixedThreadPool(1);

        Future<Boolean> supported = executor.submit(new PrinterReachableTask(host));
        try {
            // Blocks with no timeout until the SNMP read finishes; a failure is logged and
            // reported as false.
            return supported.get();
        } catch (InterruptedException | ExecutionException e) {
            Logger.logException(e);
        } finally {
            executor.shutdown();
        }
        return false;
    }

    public static class PaperTypeInfo {
        public final String name;
        public final String key;

        PaperTypeInfo(String name, String key) {
            this.name = name;
            this.key = key;
        }

        public static List<PaperTypeInfo> defaultUserTypes() {
            List<PaperTypeInfo> userTypes = new ArrayList<>();
            for (int i = 1; i < 11; i++) {
                // Builds the same ten keys that UserTypeTask produces, but with empty names and no
                // printer query.
                String key = PaperTypeSettingsActivity.PaperTypeSetting.USER_TYPE.getKey() + i;
                userTypes.add(new PaperTypeInfo("", key));
            }
            return userTypes;
        }
    }

    private static class PrinterReachableTask implements Callable<Boolean> {
        private final String host;

        PrinterReachableTask(String host) {
            this.host = host;
        }

        @Override
        public Boolean call() {
            // query the first user type to check that the printer answers
            String oid = String.format(Locale.US,"%s.%d", DeviceConfigurationMediaTable, 1);
            String availabilityState = SNMPHelper.getRaw(host, oid);
            return availabilityState != null && !availabilityState.isEmpty();
        }
    }

    private static class UserTypeTask implements Callable<PaperTypeInfo> {
        private final String host;
        private final int index;
        private final String oid;

        UserTypeTask(String host, int index) {
            this.host = host;
            this.index = index;
            this.oid = String.format(Locale.US,"%s.%d", DeviceConfigurationMediaTable, index);
        }

        @Override
        public PaperTypeInfo call() {
            // A null or non-numeric reply makes parseInt throw, which surfaces from the Future as
            // an ExecutionException.
            int availabilityState = Integer.parseInt(SNMPHelper.getRaw(host, this.oid));
            String key = PaperTypeSettingsActivity.PaperTypeSetting.USER_TYPE.getKey() + this.index;
            // Only code 3 (YES) yields an entry; OTHER, UNKNOWN and NO all return null.
            if (availabilityState == AvailabilityState.YES.code) {
                String oid = MediaName + '.' + this.index;
                String name = SNMPHelper.get(host, oid);
                return new PaperTypeInfo(name, key);
            }
            return null;
        }

        private enum AvailabilityState {
            OTHER(1),
            UNKNOWN(2),
            YES(3),
            NO(4);

            final int code;

            AvailabilityState(int code) {
                this.code = code;
            }
        }
    }
}
