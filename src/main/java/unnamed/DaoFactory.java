package unnamed;

class DaoFactory extends DaoFactoryBase {
    DaoFactory(Environment parent) {
        super(parent);
    }

    @Override
    protected Element createDao(Class tClass) throws CreationException {
        return new EntityDao(tClass,getSettings());
    }
}
