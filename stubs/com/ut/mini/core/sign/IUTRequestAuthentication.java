// Stand-in for the analytics SDK's request-signing interface (a type only: the stand-in analytics
// signs nothing).
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
}
