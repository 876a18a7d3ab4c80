// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner), written from this project's
// callers. Not the real library.
package com.bigkoo.convenientbanner.holder;

/** Makes one new Holder for each page the banner creates. */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
