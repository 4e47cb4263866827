/*
 * Binds a JSON file to a parsed Node tree. initRoot maps a name to /<name>.json and creates that
 * file with "{}" when it is absent. The constructor then reads the file and parses it into a tree
 * rooted at a node named ROOT_NODE, recording the file's size and a hash taken at load time.
 */
package com.braderia.ossServer;

import java.io.File;

import org.json.JSONObject;

public class rootNode {
    public Node NodeTree;
    public File rootFile;
    public long filesize;
    public int hashId;
    public rootNode(File filename){
        this.rootFile=filename;
        // The size and hash are captured once here and are not refreshed when the tree is saved.
        this.filesize= filename.length();
        // File.hashCode depends on the path, not on the file's content.
        this.hashId=filename.hashCode();
        try {
            String jsondata = FileAble.readText(filename);
            // The file must hold a JSON object; an empty or missing file gives "", which fails
            // here along with a top-level array, and the error is rethrown as RuntimeException.
            JSONObject json = new JSONObject(jsondata);
            Node root = new Node("ROOT_NODE");
            // parseJSON fills root in place and returns the same node.
            this.NodeTree = root.parseJSON(json, root);
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }
    public static rootNode initRoot(String filename) throws Exception{
        // The file sits directly under the filesystem root "/".
        File temp=new File("/",filename+".json");
        if(!temp.exists()) {
            temp=FileAble.createF(filename,"/",".json");
            // A new file is seeded with "{}" so that the constructor's parse succeeds on first
            // use.
            FileAble.writeText(temp,"{}");
        }
        return new rootNode(temp);
    }
    public Node getNodeTree(){
        return this.NodeTree;
    }
    public File getNTFill(){
        return this.rootFile;
    }
}
