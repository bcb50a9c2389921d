package unnamed;

    /**
     * Wraps a single MeshNode created with arguments 16 and 8.
     */
    public class ModelHolder
    {
        public MeshNode model;
        
        public ModelHolder()
        {
            model = new MeshNode(16, 8);
        }
    }
