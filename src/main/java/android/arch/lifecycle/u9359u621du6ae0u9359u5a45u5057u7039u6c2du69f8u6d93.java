package android.arch.lifecycle;

/**
 * Deprecated, so any use of this interface raises a compiler warning.
 */
@Deprecated
public interface u9359u621du6ae0u9359u5a45u5057u7039u6c2du69f8u6d93 extends u669fu93b9
{
    u4eeeu6fb6u5d85u5d31u5a0cu6b0fu5f42u6d93u5a44u6e45u7459u4f7au6b91u6960u52ebu505bu5a23u535eu57e2u941eu55dau412u6d5cu55d5u7d30u93beu6391 asfhakjfhkasjh鍝堥厭瀹();
}
