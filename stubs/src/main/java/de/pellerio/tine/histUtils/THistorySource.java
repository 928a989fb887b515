package de.pellerio.tine.histUtils;

/**
 * Stand-in for the TINE client's history source description. No TINE client library is available
 * here; the only caller (tests.TestTineAsync) creates one and does not use it.
 */
public class THistorySource {
}
