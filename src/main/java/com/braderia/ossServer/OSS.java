/*
 * Loads a named JSON file into a Node tree through rootNode and exposes that tree to WebView
 * JavaScript. saveNodeTree serializes the current tree and writes it back to the same file.
 */
package com.braderia.ossServer;

import android.webkit.JavascriptInterface;

public class OSS {
    public final rootNode root;
    public OSS(String dbn) throws Exception{
        this.root=rootNode.initRoot(dbn);
    }
    @JavascriptInterface
    public boolean saveNodeTree() throws Exception{
        // Returns true whenever neither serialization nor writing throws.
        String savetext=this.getCoreNode().toJSON();
        FileAble.writeText(this.root.getNTFill(),savetext);
        return true;
    }
    public static OSS creatOSS(String dbn) throws Exception{
        return new OSS(dbn);
    }
    @JavascriptInterface
    public Node getCoreNode(){
        return this.root.NodeTree;
    }
    @JavascriptInterface
    public Node getNode(String route){
        // A missing path gives a placeholder node whose Exted() is false, not null.
        return this.getCoreNode().joinPath(route);
    }
}
