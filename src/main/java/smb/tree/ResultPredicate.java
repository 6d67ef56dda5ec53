package smb.tree;

import com.hierynomus.mserref.NtStatus;

/**
 * Result predicate to test the return value.
 */
public interface ResultPredicate {

  /**
   * Tests for precise success (SUCCESS).
   */
  public static ResultPredicate SUCCESS = new ResultPredicate() {
    @Override
    public boolean isSuccess(long status) {
      // Only the exact success status passes; other NT status codes that count as success fail
      // this test.
      return status == NtStatus.STATUS_SUCCESS.getValue();
    }
  };

  /**
   * Returns true when the given NT status value counts as success for this predicate.
   */
  boolean isSuccess(long status);

}
