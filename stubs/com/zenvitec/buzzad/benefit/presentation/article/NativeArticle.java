// Stand-in for the BuzzAdBenefit SDK (not served by any registry): an article of the feed (type only; no article ever comes).
package com.zenvitec.buzzad.benefit.presentation.article;

public class NativeArticle {
}
